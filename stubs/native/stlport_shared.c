/* Stand-in for the native engine's C++ runtime library (libstlport_shared.so), which is not
 * available: an empty library, so that AndroidThreeKingdomsActivity's System.loadLibrary
 * ("stlport_shared") succeeds. */
int stlport_shared_standin;
