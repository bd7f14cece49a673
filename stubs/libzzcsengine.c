/*
 * Stand-in for libzzcsengine.so, the emulator cores' native library that the
 * engine install leaves in the app's files directory on a phone. It can't be
 * had: this empty library only lets GameEngineInterface's System.load succeed.
 */
