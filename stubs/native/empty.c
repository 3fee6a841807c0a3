/* Stand-in for the vendor's upload libraries (libfastDFSclient, libiconv, liblogic_android), which
 * can't be had: empty, it only lets UploadFileJNI's System.loadLibrary succeed. */
typedef int empty_library;
