/*
 * Stands in for the native part of the master's replication engine: the JNI functions of the
 * native methods that oracle.repapi.server.RServer declares (all but kkzjgrant, which nothing
 * calls). Each hands its arguments, with the RServer it was called on, to the static method of
 * the same name of the Java class master.Engine. A Java exception thrown there stays pending and
 * reaches the caller of the native method.
 */
#include <jni.h>

#define RSERVER "Loracle/repapi/server/RServer;"
#define RC "Loracle/repapi/clientstub/RC;"
#define ERRRES "Loracle/repapi/joint/ErrorResult;"
#define GRS "Loracle/repapi/joint/GroupResultSet;"

static jclass engine_class;

/* The class master.Engine (kept as a global reference) and its static method name, or NULL. */
static jmethodID engine(JNIEnv *env, const char *name, const char *sig)
{
    if (engine_class == NULL) {
        jclass c = (*env)->FindClass(env, "master/Engine");
        if (c == NULL)
            return NULL;
        engine_class = (jclass)(*env)->NewGlobalRef(env, c);
        (*env)->DeleteLocalRef(env, c);
    }
    return (*env)->GetStaticMethodID(env, engine_class, name, sig);
}

JNIEXPORT void JNICALL Java_oracle_repapi_server_RServer_kkzjabort(JNIEnv *env, jobject self,
        jobject rc, jint group_id, jbyte op_id)
{
    jmethodID m = engine(env, "kkzjabort", "(" RSERVER RC "IB)V");
    if (m != NULL)
        (*env)->CallStaticVoidMethod(env, engine_class, m, self, rc, group_id, op_id);
}

JNIEXPORT void JNICALL Java_oracle_repapi_server_RServer_kkzjack(JNIEnv *env, jobject self,
        jobject rc, jshort seqno, jobject errdata)
{
    jmethodID m = engine(env, "kkzjack", "(" RSERVER RC "S" ERRRES ")V");
    if (m != NULL)
        (*env)->CallStaticVoidMethod(env, engine_class, m, self, rc, seqno, errdata);
}

JNIEXPORT void JNICALL Java_oracle_repapi_server_RServer_kkzjcerr(JNIEnv *env, jobject self,
        jobject rc, jobject errdata)
{
    jmethodID m = engine(env, "kkzjcerr", "(" RSERVER RC ERRRES ")V");
    if (m != NULL)
        (*env)->CallStaticVoidMethod(env, engine_class, m, self, rc, errdata);
}

JNIEXPORT void JNICALL Java_oracle_repapi_server_RServer_kkzjcrg(JNIEnv *env, jobject self,
        jobject rc, jstring user_name, jstring group_name)
{
    jmethodID m = engine(env, "kkzjcrg", "(" RSERVER RC "Ljava/lang/String;Ljava/lang/String;)V");
    if (m != NULL)
        (*env)->CallStaticVoidMethod(env, engine_class, m, self, rc, user_name, group_name);
}

JNIEXPORT jint JNICALL Java_oracle_repapi_server_RServer_kkzjdrg(JNIEnv *env, jobject self,
        jobject rc, jint group_id)
{
    jmethodID m = engine(env, "kkzjdrg", "(" RSERVER RC "I)I");
    return m == NULL ? 1 : (*env)->CallStaticIntMethod(env, engine_class, m, self, rc, group_id);
}

JNIEXPORT void JNICALL Java_oracle_repapi_server_RServer_kkzjfrsh(JNIEnv *env, jobject self,
        jobject rc, jint group_id, jbyte refresh_method, jshort push_data, jint refresh_sequence)
{
    jmethodID m = engine(env, "kkzjfrsh", "(" RSERVER RC "IBSI)V");
    if (m != NULL)
        (*env)->CallStaticVoidMethod(env, engine_class, m, self, rc, group_id, refresh_method,
                                     push_data, refresh_sequence);
}

JNIEXPORT void JNICALL Java_oracle_repapi_server_RServer_kkzjlobrcv(JNIEnv *env, jobject self,
        jobject rc, jbyteArray big_buf, jint reqno)
{
    jmethodID m = engine(env, "kkzjlobrcv", "(" RSERVER RC "[BI)V");
    if (m != NULL)
        (*env)->CallStaticVoidMethod(env, engine_class, m, self, rc, big_buf, reqno);
}

JNIEXPORT void JNICALL Java_oracle_repapi_server_RServer_kkzjlstgrps(JNIEnv *env, jobject self,
        jobject rc, jobject grp_list)
{
    jmethodID m = engine(env, "kkzjlstgrps", "(" RSERVER RC "Loracle/repapi/joint/string_bufHolder;)V");
    if (m != NULL)
        (*env)->CallStaticVoidMethod(env, engine_class, m, self, rc, grp_list);
}

JNIEXPORT void JNICALL Java_oracle_repapi_server_RServer_kkzjrc1w(JNIEnv *env, jobject self,
        jobject rc, jobject grs, jint reqno)
{
    jmethodID m = engine(env, "kkzjrc1w", "(" RSERVER RC GRS "I)V");
    if (m != NULL)
        (*env)->CallStaticVoidMethod(env, engine_class, m, self, rc, grs, reqno);
}

JNIEXPORT jint JNICALL Java_oracle_repapi_server_RServer_kkzjrc2w(JNIEnv *env, jobject self,
        jobject rc, jobject grs, jobject tranid)
{
    jmethodID m = engine(env, "kkzjrc2w", "(" RSERVER RC GRS "Lorg/omg/CORBA/IntHolder;)I");
    return m == NULL ? 1 : (*env)->CallStaticIntMethod(env, engine_class, m, self, rc, grs, tranid);
}

JNIEXPORT jint JNICALL Java_oracle_repapi_server_RServer_kkzjsetctx(JNIEnv *env, jobject self,
        jstring site_name, jobject site_id, jshort charset, jobject rc, jint proto_version,
        jint trace_vector, jint rs_threshold, jint lob_threshold, jshort context_flags,
        jobject cs_diff, jobject server_charset)
{
    jmethodID m = engine(env, "kkzjsetctx", "(" RSERVER "Ljava/lang/String;Lorg/omg/CORBA/IntHolder;S"
                         RC "IIIIS" "Lorg/omg/CORBA/BooleanHolder;Lorg/omg/CORBA/ShortHolder;)I");
    return m == NULL ? 0 : (*env)->CallStaticIntMethod(env, engine_class, m, self, site_name,
            site_id, charset, rc, proto_version, trace_vector, rs_threshold, lob_threshold,
            context_flags, cs_diff, server_charset);
}
