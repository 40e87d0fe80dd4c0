/* Stand-in for the FMOD Ex sound library (libfmodex), which GameApplication loads before libgame.
 * No Java code calls into it. */
