// throwOnFailure is internal to the standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package com.cylenex.mycompress

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.internal.throwIllegalStateException
import kotlin.jvm.internal.Intrinsics
import kotlin.throwOnFailure

/**
 * Stateless static helpers, each running its calls in the order written, which matters where one
 * call changes state that the next one reads.
 */
object HashAndStringHelpers {
    @JvmStatic
    fun buildStringFourParts(i: Int, i2: Int, str: String, str2: String): String {
        // The prefix comes first whatever the parameter order, so (3, 7, "a", "b") gives "a3b7".
        return StringBuilder(str).append(i).append(str2).append(i2).toString()
    }

    @JvmStatic
    fun combineFloatHash(value: Float, hash: Int, multiplier: Int): Int {
        // Each combine helper folds one value into a running hash as (hash of value + hash) * multiplier and
        // wraps on Int overflow; for example, combineBooleanHash(5, 31, true) gives (1231 + 5) *
        // 31 = 38316.
        return (value.hashCode() + hash) * multiplier
    }

    @JvmStatic
    fun throwClassCast(obj: Any?) {
        // Always throws, and the argument is never read.
        throw ClassCastException()
    }

    @JvmStatic
    fun combineIntHash(value: Int, hash: Int, multiplier: Int): Int {
        return (value.hashCode() + hash) * multiplier
    }

    @JvmStatic
    fun combineLongHash(hash: Int, multiplier: Int, value: Long): Int {
        return (value.hashCode() + hash) * multiplier
    }

    @JvmStatic
    fun combineBooleanHash(hash: Int, multiplier: Int, value: Boolean): Int {
        return (value.hashCode() + hash) * multiplier
    }

    @JvmStatic
    fun combineStringHash(value: String, hash: Int, multiplier: Int): Int {
        return (value.hashCode() + hash) * multiplier
    }

    @JvmStatic
    fun floatAfterResult(result: Any?, f: Float): Float? {
        // Rethrows the failure held by result, if there is one; otherwise returns f, never null.
        result.throwOnFailure()
        return f
    }

    @JvmStatic
    fun buildStringWithSuffix(i: Int, str: String, str2: String): String {
        return StringBuilder(str).append(i).append(str2).toString()
    }

    @JvmStatic
    fun buildStringWithInt(str: String, i: Int): String {
        return StringBuilder(str).append(i).toString()
    }

    @JvmStatic
    fun concatThree(str: String, str2: String, str3: String): String {
        return StringBuilder(str).append(str2).append(str3).toString()
    }

    @JvmStatic
    fun appendIntAndChar(sb: StringBuilder, i: Int, c: Char): String {
        sb.append(i)
        sb.append(c)
        return sb.toString()
    }

    @JvmStatic
    fun appendIntAndString(sb: StringBuilder, number: Int, suffix: String): String {
        sb.append(number)
        sb.append(suffix)
        return sb.toString()
    }

    @JvmStatic
    fun appendStringAndChar(sb: StringBuilder, str: String, c: Char): String {
        sb.append(str)
        sb.append(c)
        return sb.toString()
    }

    @JvmStatic
    fun appendTwoStrings(sb: StringBuilder, str: String, str2: String): String {
        sb.append(str)
        sb.append(str2)
        return sb.toString()
    }

    @JvmStatic
    fun builderWithIntAndSuffix(i: Int, str: String, str2: String): StringBuilder {
        return StringBuilder(str).append(i).append(str2)
    }

    @JvmStatic
    fun newBuilderCheckingNotNull(str: String?, str2: String): StringBuilder {
        // Throws when str is null, naming str2 in the message; otherwise returns a fresh empty
        // builder that does not contain str.
        Intrinsics.checkNotNullExpressionValue(str, str2)
        return StringBuilder()
    }

    @JvmStatic
    fun throwClassCastIfNotNull(obj: Any?) {
        // Null passes without effect, and any non-null value throws.
        if (obj != null) {
            throw ClassCastException()
        }
    }

    @JvmStatic
    fun appendIntAndStrings(sb: StringBuilder, i: Int, str: String, str2: String, str3: String) {
        // Unlike the other append helpers, this one only changes sb and returns no text.
        sb.append(i)
        sb.append(str)
        sb.append(str2)
        sb.append(str3)
    }

    @JvmStatic
    fun appendAndThrowIllegalState(sb: StringBuilder, i: Int, str: String, str2: String, str3: String) {
        sb.append(i)
        sb.append(str)
        sb.append(str2)
        sb.append(str3)
        // The whole text is passed on as the message only after all four appends.
        throwIllegalStateException(sb.toString())
    }

    @JvmStatic
    fun appendColor(j: Long, sb: StringBuilder, str: String) {
        // Appends the packed colour's text form, then the suffix.
        sb.append(Color(j.toULong()).toString() as Any)
        sb.append(str)
    }

    @JvmStatic
    fun endAndReadRemembered(composerImpl: ComposerImpl, z: Boolean, i: Int): Any? {
        // Closes the current group, opens a replace group keyed by i, and reads the remembered
        // value inside that new group.
        composerImpl.end(z)
        composerImpl.startReplaceGroup(i)
        return composerImpl.rememberedValue()
    }

    @JvmStatic
    fun invokeAndEnd(i: Int, composableLambdaImpl: ComposableLambdaImpl, composerImpl: ComposerImpl, z: Boolean) {
        // The lambda runs inside the current group, before that group is closed.
        composableLambdaImpl.invoke(composerImpl, i)
        composerImpl.end(z)
    }
}
