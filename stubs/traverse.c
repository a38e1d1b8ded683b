/* Stand-in for the native Traverse engine: each call goes on to StandIn.java, which runs it in embedded Neo4j. */
#include <jni.h>

#define LIST(...) __VA_ARGS__
#define S "Ljava/lang/String;"
#define P "[Ljava/lang/String;[Ljava/lang/Object;"
#define FORWARD(R, CLASS, NAME, CALL, SIG, PARAMS, ARGS) \
    JNIEXPORT R JNICALL Java_com_rentania_traverse_##CLASS##_##NAME(JNIEnv *env, jclass c, LIST PARAMS) { \
        jclass s = (*env)->FindClass(env, "com/rentania/traverse/StandIn"); \
        jmethodID m = (*env)->GetStaticMethodID(env, s, #CLASS "_" #NAME, SIG); \
        return (*env)->CallStatic##CALL##Method(env, s, m, LIST ARGS); \
    }

FORWARD(jlong, Database, nativeOpen, Long, "(" S ")J", (jstring a), (a))
FORWARD(jlong, Database, nativeOpenLicensed, Long, "(" S S ")J", (jstring a, jstring b), (a, b))
FORWARD(jlong, Database, nativeBegin, Long, "(J)J", (jlong h), (h))
FORWARD(jlong, Database, nativeBulkWriter, Long, "(J)J", (jlong h), (h))
FORWARD(void, Database, nativeFlush, Void, "(J)V", (jlong h), (h))
FORWARD(void, Database, nativeClose, Void, "(J)V", (jlong h), (h))
FORWARD(jobject, Transaction, nativeExecute, Object, "(J" S P ")Lcom/rentania/traverse/QueryResult;",
        (jlong h, jstring q, jobject k, jobject v), (h, q, k, v))
FORWARD(void, Transaction, nativeCommit, Void, "(J)V", (jlong h), (h))
FORWARD(void, Transaction, nativeAbort, Void, "(J)V", (jlong h), (h))
FORWARD(jlong, BulkWriter, nativeCreateNode, Long, "(J[" S P ")J",
        (jlong h, jobject l, jobject k, jobject v), (h, l, k, v))
FORWARD(jlong, BulkWriter, nativeCreateEdge, Long, "(JJJ" S P ")J",
        (jlong h, jlong a, jlong b, jstring t, jobject k, jobject v), (h, a, b, t, k, v))
FORWARD(void, BulkWriter, nativeCreateIndex, Void, "(J" S S S ")V",
        (jlong h, jstring n, jstring l, jstring p), (h, n, l, p))
FORWARD(void, BulkWriter, nativeCreateEdgeIndex, Void, "(J" S S S ")V",
        (jlong h, jstring n, jstring t, jstring p), (h, n, t, p))
FORWARD(void, BulkWriter, nativeDropEdgeIndex, Void, "(J" S ")V", (jlong h, jstring n), (h, n))
FORWARD(void, BulkWriter, nativeCommit, Void, "(J)V", (jlong h), (h))
FORWARD(void, BulkWriter, nativeAbort, Void, "(J)V", (jlong h), (h))
