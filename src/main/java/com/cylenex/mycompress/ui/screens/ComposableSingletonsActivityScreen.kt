/*
 * Holds seven top-level composable lambda wrappers. Each one is built once by
 * composableLambdaInstance around a CompressMediaNotification block and is shared by every caller
 * instead of being recreated for each composition.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * The integer is passed as the wrapper's key and false as its tracked flag. The wrapped block is
 * the only part that carries behaviour.
 */
internal val activityLambda1 = composableLambdaInstance(-1053462293,
    false,
    CompressMediaNotificationHeader)

internal val activityLambda2 = composableLambdaInstance(-870099399,
    false,
    CompressMediaNotificationBody)

internal val activityLambda3 = composableLambdaInstance(-95416441,
    false,
    CompressMediaNotificationBody2)

internal val activityLambda4 = composableLambdaInstance(876575170,
    false,
    CompressMediaNotificationHeader2)

internal val activityLambda5 = composableLambdaInstance(1716885576,
    false,
    CompressMediaNotificationBody3)

internal val activityLambda6 = composableLambdaInstance(1024872639,
    false,
    CompressMediaNotificationBody4)

internal val activityLambda7 = composableLambdaInstance(1602068352,
    false,
    CompressMediaNotificationBody5)
