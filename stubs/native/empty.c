/*
 * Stand-in for libRSAPartition.so, libswsoftengine.so and libsslutil.so: the app loads them
 * (RequestMethodRSA, EncAndDec, SSLUtil) but calls none of their natives on its paths, so they are empty.
 */
