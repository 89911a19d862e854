/*
 * Stand-in for the app's native MozJPEG library (libmozjpeg.so): implements the one JNI method that
 * MozJpegNative declares. It reads the Bitmap's pixels through its Java methods (getWidth,
 * getHeight, getPixels) and encodes them with the system libjpeg(-turbo) at the given quality,
 * progressive with optimised Huffman tables. Returns the bytes written, or 0 on any failure.
 * Built by app/pom.xml with gcc into app/target/native (needs libjpeg62-turbo-dev).
 */
#include <jni.h>
#include <setjmp.h>
#include <stdio.h>
#include <stdlib.h>
#include <jpeglib.h>

struct error_jump { struct jpeg_error_mgr mgr; jmp_buf jump; };

static void on_error(j_common_ptr cinfo) { longjmp(((struct error_jump *) cinfo->err)->jump, 1); }

JNIEXPORT jlong JNICALL Java_com_cylenex_mycompress_engine_image_MozJpegNative_encodeBitmapToFileNative(
        JNIEnv *env, jclass clazz, jobject bitmap, jint quality, jstring outputPath) {
    jclass bitmapClass = (*env)->GetObjectClass(env, bitmap);
    jmethodID getPixels = (*env)->GetMethodID(env, bitmapClass, "getPixels", "([IIIIIII)V");
    jint width = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getWidth", "()I"));
    jint height = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getHeight", "()I"));
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    if (width <= 0 || height <= 0) return 0;
    const char *path = (*env)->GetStringUTFChars(env, outputPath, NULL);
    FILE *file = fopen(path, "wb");
    (*env)->ReleaseStringUTFChars(env, outputPath, path);
    if (file == NULL) return 0;

    jintArray argbRow = (*env)->NewIntArray(env, width);
    JSAMPLE *rgbRow = malloc((size_t) width * 3);
    struct jpeg_compress_struct cinfo = {0};
    struct error_jump err;
    volatile long written = 0;
    cinfo.err = jpeg_std_error(&err.mgr);
    err.mgr.error_exit = on_error;
    if (setjmp(err.jump) == 0 && argbRow != NULL && rgbRow != NULL) {
        jpeg_create_compress(&cinfo);
        jpeg_stdio_dest(&cinfo, file);
        cinfo.image_width = width;
        cinfo.image_height = height;
        cinfo.input_components = 3;
        cinfo.in_color_space = JCS_RGB;
        jpeg_set_defaults(&cinfo);
        jpeg_set_quality(&cinfo, quality, TRUE);
        jpeg_simple_progression(&cinfo);
        cinfo.optimize_coding = TRUE;
        jpeg_start_compress(&cinfo, TRUE);
        int failed = 0;
        for (jint y = 0; y < height && !failed; y++) {
            (*env)->CallVoidMethod(env, bitmap, getPixels, argbRow, 0, width, 0, y, width, 1);
            if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); failed = 1; break; }
            jint *argb = (*env)->GetIntArrayElements(env, argbRow, NULL);
            for (jint x = 0; x < width; x++) {
                rgbRow[x * 3] = (argb[x] >> 16) & 0xFF;
                rgbRow[x * 3 + 1] = (argb[x] >> 8) & 0xFF;
                rgbRow[x * 3 + 2] = argb[x] & 0xFF;
            }
            (*env)->ReleaseIntArrayElements(env, argbRow, argb, JNI_ABORT);
            jpeg_write_scanlines(&cinfo, &rgbRow, 1);
        }
        if (!failed) {
            jpeg_finish_compress(&cinfo);
            fflush(file);
            written = ftell(file);
        }
    }
    jpeg_destroy_compress(&cinfo);
    fclose(file);
    free(rgbRow);
    return written;
}
