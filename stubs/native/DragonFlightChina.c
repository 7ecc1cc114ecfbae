/*
 * Stand-in for the game's native engine, libDragonFlightChina.so, which the project does not hold.
 * It implements every native method that com.DalbeVel.DragonFlightChina.MainActivity declares and
 * prints each call with its arguments on one line to stderr (strings as text, byte arrays as their
 * length). It drives nothing: no rendering, no game logic, no calls back into Java.
 */
#include <jni.h>
#include <stdio.h>

#define JNI_NAME(name) Java_com_DalbeVel_DragonFlightChina_MainActivity_##name

/* Prints a Java string on the current line; line breaks as \n so a call stays on one line. */
static void print_string(JNIEnv *env, jstring s)
{
	const char *chars;
	const char *c;

	if (s == NULL) {
		fputs("null", stderr);
		return;
	}
	chars = (*env)->GetStringUTFChars(env, s, NULL);
	if (chars == NULL)
		return;
	fputc('"', stderr);
	for (c = chars; *c; c++) {
		if (*c == '\n')
			fputs("\\n", stderr);
		else if (*c == '\r')
			fputs("\\r", stderr);
		else
			fputc(*c, stderr);
	}
	fputc('"', stderr);
	(*env)->ReleaseStringUTFChars(env, s, chars);
}

static void begin(const char *name)
{
	fprintf(stderr, "[engine] %s(", name);
}

static void next(void)
{
	fputs(", ", stderr);
}

static void end(void)
{
	fputs(")\n", stderr);
	fflush(stderr);
}

JNIEXPORT void JNICALL JNI_NAME(nativeDone)(JNIEnv *env, jclass cls)
{
	begin("nativeDone");
	end();
}

JNIEXPORT void JNICALL JNI_NAME(nativeOnPressBackButton)(JNIEnv *env, jclass cls)
{
	begin("nativeOnPressBackButton");
	end();
}

JNIEXPORT void JNICALL JNI_NAME(nativeOnFailedToReceiveHttpRequest)(JNIEnv *env, jclass cls, jint handle)
{
	begin("nativeOnFailedToReceiveHttpRequest");
	fprintf(stderr, "%d", (int)handle);
	end();
}

JNIEXPORT void JNICALL JNI_NAME(nativeOnReceivedHttpRequest)(JNIEnv *env, jclass cls, jint handle, jstring data, jint errCode)
{
	begin("nativeOnReceivedHttpRequest");
	fprintf(stderr, "%d", (int)handle);
	next();
	print_string(env, data);
	next();
	fprintf(stderr, "%d", (int)errCode);
	end();
}

JNIEXPORT void JNICALL JNI_NAME(nativeOnCreateTextImage)(JNIEnv *env, jclass cls, jint width, jint height, jbyteArray datas)
{
	begin("nativeOnCreateTextImage");
	fprintf(stderr, "%d, %d, %d bytes", (int)width, (int)height,
			datas == NULL ? 0 : (int)(*env)->GetArrayLength(env, datas));
	end();
}

JNIEXPORT void JNICALL JNI_NAME(nativeOnChangeCouponID)(JNIEnv *env, jclass cls, jstring couponID)
{
	begin("nativeOnChangeCouponID");
	print_string(env, couponID);
	end();
}

JNIEXPORT void JNICALL JNI_NAME(nativeOnChangedKakaoTokens)(JNIEnv *env, jclass cls, jstring userID, jstring kakaoID)
{
	begin("nativeOnChangedKakaoTokens");
	print_string(env, userID);
	next();
	print_string(env, kakaoID);
	end();
}

JNIEXPORT void JNICALL JNI_NAME(nativeOnReceiveMyInfo)(JNIEnv *env, jclass cls, jstring kakaoID, jstring nickname, jstring profileImagePath, jboolean isInitial)
{
	begin("nativeOnReceiveMyInfo");
	print_string(env, kakaoID);
	next();
	print_string(env, nickname);
	next();
	print_string(env, profileImagePath);
	fprintf(stderr, ", %s", isInitial ? "true" : "false");
	end();
}

JNIEXPORT void JNICALL JNI_NAME(nativeOnAddKakaoFriend)(JNIEnv *env, jclass cls, jstring kakaoID, jstring nickname, jstring weiboID, jstring profileImagePath, jboolean isReady, jboolean isFriend)
{
	begin("nativeOnAddKakaoFriend");
	print_string(env, kakaoID);
	next();
	print_string(env, nickname);
	next();
	print_string(env, weiboID);
	next();
	print_string(env, profileImagePath);
	fprintf(stderr, ", %s, %s", isReady ? "true" : "false", isFriend ? "true" : "false");
	end();
}

JNIEXPORT void JNICALL JNI_NAME(nativeOnCheckedBanner)(JNIEnv *env, jclass cls, jint bannerID, jint organizationID)
{
	begin("nativeOnCheckedBanner");
	fprintf(stderr, "%d, %d", (int)bannerID, (int)organizationID);
	end();
}

JNIEXPORT void JNICALL JNI_NAME(nativeOnReceivePushToken)(JNIEnv *env, jclass cls, jstring token)
{
	begin("nativeOnReceivePushToken");
	print_string(env, token);
	end();
}

JNIEXPORT void JNICALL JNI_NAME(nativeOnSucceedToSendMessage)(JNIEnv *env, jclass cls)
{
	begin("nativeOnSucceedToSendMessage");
	end();
}

JNIEXPORT void JNICALL JNI_NAME(nativeOnReceiveIAPNotifyID)(JNIEnv *env, jclass cls, jstring orderID)
{
	begin("nativeOnReceiveIAPNotifyID");
	print_string(env, orderID);
	end();
}
