/*
 * Stand-in for the native library "ionepass" (libionepass.so) that
 * kr.co.solveza.ionepass.lib.fido.authenticator.config.IOnePassSecretLib loads. The original is not
 * in the tree; this one serves THIS project's own test values, generated for it with openssl
 * (nothing of the original is recovered): the AES key and IV of IOnePassSecretLib, a cloud API key,
 * the attestation private key (PKCS#8, hex) whose self-signed certificate ships as
 * src/main/assets/attest.cer, and the metadata statement of the built-in authenticator 0071#0001.
 * The Maven build compiles it with gcc for the machine's CPU into target/native.
 */
#include <jni.h>

static const char *CLOUD_API_KEY = "security-project-test-cloud-api-key";
static const char *IV = "eb2d3e2a71946dbc";
static const char *KEY = "03s89VKpCbODDVpqkJsFaHszNrGFqsb7";
static const char *PRIVKEY =
    "308204be020100300d06092a864886f70d0101010500048204a8308204a402010002820101008f56b14a5a9849266ec6"
    "d14ba1d56a5c5eca08f8ab837d1898f859ced84cd3a9be303e39761f3bda9b681f977facf1264c717a8f88fd08eeba17"
    "20deb2c3d0e63bd2f5dc90f5c263762587321e21ee1c29e5fe5f27df6e2085b14176fc1f9fccb3b57cb03b6bf5b303f2"
    "c39eca65743af4ba5392cee2b91be9d1c4ef7a85f253c148952a1f3b6b854a6a4ac3b4c64d21111f70253b5c6ce28f37"
    "f1019737769af2c0025ac871625f74fd4f0c2e4c7d723794da75c6a13c8ac383d45507cfd4c21a9a5db4812263a05828"
    "579d4948204f9840f61bd5863a6a761d072440ecbad750b8e46582957db09a407478d35f2e7aa45c9e5331b1e2d86990"
    "814e4a0127b70203010001028201000a5b2a1e0423a28d5b4d940b91dab87f89fdb0de3e8e1678b37ca60872ca4234ae"
    "600feed8e0f2d31d8d4d5305cf79f0d96f0d7ad75be8cc4eb7a31153fb1fd9b292d05eaa3e8757e64e59d13e2a176903"
    "81f179f0888d0d5e7b6b0e6cb2e039caf61ed720c3f11189047e2bb7d5d2aafbc9868641da51a379a645434427ef5510"
    "1f7de75fb7ad6d64a07c37e56a754d957daee1ff84ca2d4ff2a10c4a8a9468c12e73eaa5a4b5d7a69636354a07166dfd"
    "0e7d5b172b17bba935e6ea76649e22687e30d87ae6aca3f53fcb978c97712444ee921c2a332ed1a9a5dbbe6749926bc8"
    "b89b6a250e26343e01ee893918fc2398cc054161a167225e6a36ea26957c0902818100c3361d7193a8f8e49b12eecba6"
    "879eb777ccaeb75baabb989a3d6d0555f6d2431d7e3607f01addfc6cc136f3bddd2c801e7c4116331d52fa5e9b84cd31"
    "ae8775f55394bcc238412c46cd5a7d5af9773764076487ab73862852f3b143ebc16507c14a3a6865e9bbcc171e8d3241"
    "d8606d14685ea56451d78aab43e2dae5e2c54302818100bbf9613ca5ca817deafb66fa4ac76d95f199053e994ff567e7"
    "08691e80233ba77e5cd358c31226f1337e9b11ab13537b8f6b67b5ba6eb959d85c61e4a670a43bbad7e0e1eac0da7543"
    "611b5425f0ece883a7dc263b8474f4be924f364b8c052037e10f289bfaadd02c13defeca115ca56f8916914308865e79"
    "559374a965727d02818100b352009616983f9a7041620ebd3913b961592a9dd09cf39ae904c82300a6acdb6e3a4413e2"
    "a22b8cf7b23d7285d4a84e40b2cf6f3f210eda6311e55a40eb1c10657d93c2197f678eeeb3310eba0533583490fdee0a"
    "b72263e45f6b55033a323e7f765a5510593763f150e54f676106a2ecfe3b031f36771330e4397def72f2d502818100a2"
    "f5dfc6a4349b6e7e78d51dc8167c7ab1a8e7530db6b41a0fc0cae1165575320fea898f3a0e52946900298f77b0997f55"
    "26d812443e19923a705cadcd5d7a040e47793e62362f2dd9ec25b51def7073632ff33b71fdb3273acfbcbc65624e4f50"
    "225cf1e7c7bb47edee8c347719f627b63a32c65c46d7b6af99f0ec02af60410281802700c71692a672752f0f32dd7700"
    "a699b7dc6919b21ae1aa83763b1fcb59fe714d2b8d6a6c49189ab0cfbf7fc862fb8fe0a7476d3dd2705114704941af64"
    "bad226b7a46c05687c35262db1609838aa3664533e6cac49b787c7b7438fc5eb701922ccb23b959d5101df3a21a62e40"
    "00add9777d9322fa14c69a80f6c4bb9e4e7b";
static const char *METADATA[] = {
    "{\"aaid\":\"0071#0001\",\"description\":\"IOP All Authenticator for RSASSA_PSS_SHA256_DER / KEY_RSA_2048_PSS_RAW\",\"authenticatorVersion\":1,\"upv\":[{\"major\":1,\"minor\":0}],\"assertionScheme\":\"UAFV1TLV\",\"authenticationAlgorithm\":4,\"publicKeyAlgAndEncoding\":258,\"attestationTypes\":[15879],\"keyProtection\":6,\"matcherProtection\":2,\"attachmentHint\":1,\"isSecondFactorOnly\":false,\"tcDisplay\":1,\"tcDisplayContentType\":\"image/png\",\"tcDisplayPNGCharacteristics\":[{\"width\":320,\"height\":480,\"bitDepth\":8,\"colorType\":3,\"compression\":0,\"filter\":0,\"interlace\":0,\"plte\":[{\"r\":0,\"g\":0,\"b\":0},{\"r\":255,\"g\":255,\"b\":255}]}]}"
};

#define FN(name) Java_kr_co_solveza_ionepass_lib_fido_authenticator_config_IOnePassSecretLib_##name

JNIEXPORT jstring JNICALL FN(getCloudApiKey)(JNIEnv *env, jclass cls) { return (*env)->NewStringUTF(env, CLOUD_API_KEY); }
JNIEXPORT jstring JNICALL FN(getIv)(JNIEnv *env, jclass cls) { return (*env)->NewStringUTF(env, IV); }
JNIEXPORT jstring JNICALL FN(getKey)(JNIEnv *env, jclass cls) { return (*env)->NewStringUTF(env, KEY); }
JNIEXPORT jstring JNICALL FN(getPrivkey)(JNIEnv *env, jclass cls) { return (*env)->NewStringUTF(env, PRIVKEY); }

JNIEXPORT jobjectArray JNICALL FN(getMetadata)(JNIEnv *env, jclass cls) {
    jsize n = (jsize) (sizeof(METADATA) / sizeof(METADATA[0]));
    jobjectArray result = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (jsize i = 0; i < n; i++)
        (*env)->SetObjectArrayElement(env, result, i, (*env)->NewStringUTF(env, METADATA[i]));
    return result;
}
