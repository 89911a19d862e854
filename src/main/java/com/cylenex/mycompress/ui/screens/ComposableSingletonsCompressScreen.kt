/*
 * Wraps sixteen CompressMediaNotification blocks in composableLambdaInstance as top-level vals.
 * Each wrapper is built once, when the file's properties are first initialized, and is then reused
 * by any composable that receives it. The wrappers hold no state of their own beyond the key, flag
 * and block given at construction.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * The numbering of the val names does not follow the block names: compressLambda7 wraps Body13
 * while compressLambda10 wraps Body6, so look up the wrapped block rather than relying on the
 * index.
 */
internal val compressLambda1 = composableLambdaInstance(1233606226,
    false,
    CompressMediaNotificationHeader3)

internal val compressLambda2 = composableLambdaInstance(-2121093903,
    false,
    CompressMediaNotificationHeader4)

internal val compressLambda3 = composableLambdaInstance(1628214212,
    false,
    CompressMediaNotificationHeader5)

internal val compressLambda4 = composableLambdaInstance(1578570747,
    false,
    CompressMediaNotificationHeader6)

internal val compressLambda5 = composableLambdaInstance(461311612,
    false,
    CompressMediaNotificationHeader7)

internal val compressLambda6 = composableLambdaInstance(1361094961,
    false,
    CompressMediaNotificationHeader8)

internal val compressLambda7 = composableLambdaInstance(-1895374520,
    false,
    CompressMediaNotificationBody13)

internal val compressLambda8 = composableLambdaInstance(-1920740690,
    false,
    CompressMediaNotificationHeader9)

internal val compressLambda9 = composableLambdaInstance(1008385179,
    false,
    CompressMediaNotificationBody14)

internal val compressLambda10 = composableLambdaInstance(-91683205,
    false,
    CompressMediaNotificationBody6)

internal val compressLambda11 = composableLambdaInstance(1119746356,
    false,
    CompressMediaNotificationBody7)

internal val compressLambda12 = composableLambdaInstance(-2093934094,
    false,
    CompressMediaNotificationBody8)

internal val compressLambda13 = composableLambdaInstance(889222010,
    false,
    CompressMediaNotificationBody9)

internal val compressLambda14 = composableLambdaInstance(1610859933,
    false,
    CompressMediaNotificationBody10)

internal val compressLambda15 = composableLambdaInstance(-641188168,
    false,
    CompressMediaNotificationBody11)

/**
 * All sixteen wrappers pass the same false tracked flag, so they differ only in key and block.
 */
internal val compressLambda16 = composableLambdaInstance(-1154292527,
    false,
    CompressMediaNotificationBody12)
