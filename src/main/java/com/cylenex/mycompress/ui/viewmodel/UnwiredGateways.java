/*
 * Implements every UI gateway contract without doing any work, returning fixed defaults at once.
 * Each suspend method returns its value directly and never touches the Continuation, so callers
 * resume immediately; each Flow getter returns EmptyFlow, so collectors complete with no
 * emissions. No state is held, so all instances behave identically.
 */
package com.cylenex.mycompress.ui.viewmodel;

import android.net.Uri;

import com.cylenex.mycompress.ui.contract.AppUpdateGateway;
import com.cylenex.mycompress.ui.contract.AutoCompressGateway;
import com.cylenex.mycompress.ui.contract.BatchCompressionGateway;
import com.cylenex.mycompress.ui.contract.BenchmarkGateway;
import com.cylenex.mycompress.ui.contract.CompressJobOptions;
import com.cylenex.mycompress.ui.contract.CompressSettings;
import com.cylenex.mycompress.ui.contract.DualBenchmarkResult;
import com.cylenex.mycompress.ui.contract.MediaSampleStats;
import com.cylenex.mycompress.ui.contract.SettingsGateway;
import com.cylenex.mycompress.ui.contract.StorageOverview;
import com.cylenex.mycompress.ui.contract.StorageStatsGateway;
import com.cylenex.mycompress.ui.contract.TrashGateway;
import com.cylenex.mycompress.ui.contract.UpdateCheckOutcome;
import com.cylenex.mycompress.ui.contract.UpdateDownloadProgress;
import com.cylenex.mycompress.ui.contract.UpdateReleaseInfo;
import com.cylenex.mycompress.ui.contract.VerifiedApkOutcome;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.collections.EmptyList;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.Flow;

/**
 * Placeholder implementation of the gateways.
 * Every method returns an empty / default value.
 */
public final class UnwiredGateways implements BatchCompressionGateway, SettingsGateway, StorageStatsGateway, AppUpdateGateway, BenchmarkGateway, TrashGateway, AutoCompressGateway {
    /**
     * Seven separate instances of a stateless class; they act the same but are distinct objects,
     * so reference comparisons between them fail.
     */
    public static final UnwiredGateways STORAGE_STATS = new UnwiredGateways();
    public static final UnwiredGateways SETTINGS = new UnwiredGateways();
    public static final UnwiredGateways BATCH = new UnwiredGateways();
    public static final UnwiredGateways TRASH = new UnwiredGateways();
    public static final UnwiredGateways AUTO_COMPRESS = new UnwiredGateways();
    public static final UnwiredGateways BENCHMARK = new UnwiredGateways();
    public static final UnwiredGateways APP_UPDATE = new UnwiredGateways();

    @Override
    public Flow getBatchProgress() {
        return FlowKt.emptyFlow();
    }

    /**
     * The file list, options and settings are ignored, and no progress is ever emitted through
     * getBatchProgress.
     */
    @Override
    public Object startBatch(List list, CompressJobOptions compressJobOptions, CompressSettings compressSettings, Continuation continuation) {
        return Unit.INSTANCE;
    }

    @Override
    public void cancelBatch() {
    }

    /**
     * Pause, resume and clear return Unit at once, as there is no batch to change.
     */
    @Override
    public Object pauseBatch(Continuation continuation) {
        return Unit.INSTANCE;
    }

    @Override
    public Object resumeBatch(Continuation continuation) {
        return Unit.INSTANCE;
    }

    @Override
    public Object clearBatch(Continuation continuation) {
        return Unit.INSTANCE;
    }

    @Override
    public Object onSystemDeleteConsentResult(boolean granted, Continuation continuation) {
        return Unit.INSTANCE;
    }

    @Override
    public Flow getDeleteConsentRequests() {
        return FlowKt.emptyFlow();
    }

    @Override
    public Flow getTrashItems() {
        return FlowKt.emptyFlow();
    }

    /**
     * Always reports failure, whatever id is given, since nothing is ever held in trash.
     */
    @Override
    public Object restoreFromTrash(String trashItemId, Continuation continuation) {
        return Boolean.FALSE;
    }

    /**
     * Reports zero for both trash clean-ups, as nothing is ever stored.
     */
    @Override
    public Object emptyAllTrash(Continuation continuation) {
        return new Integer(0);
    }

    @Override
    public Object purgeExpiredTrash(Continuation continuation) {
        return new Integer(0);
    }

    @Override
    public Flow getRecentHistory() {
        return FlowKt.emptyFlow();
    }

    @Override
    public Flow getSavedTotals() {
        return FlowKt.emptyFlow();
    }

    @Override
    public Object clearCompressionHistory(Continuation continuation) {
        return Unit.INSTANCE;
    }

    @Override
    public Flow getSettings() {
        return FlowKt.emptyFlow();
    }

    @Override
    public Object updateSettings(CompressSettings compressSettings, Continuation continuation) {
        return Unit.INSTANCE;
    }

    /**
     * Returns a freshly built default StorageOverview on each call; the same holds for
     * MediaSampleStats below.
     */
    @Override
    public Object getDeviceStorageOverview(Continuation continuation) {
        return new StorageOverview();
    }

    @Override
    public Object sampleDeviceMediaStats(Continuation continuation) {
        return new MediaSampleStats();
    }

    /**
     * Hardcoded values, independent of the package actually installed.
     */
    @Override
    public String getInstalledVersionName() {
        return "0.7.0";
    }

    @Override
    public int getInstalledVersionCode() {
        return 7;
    }

    /**
     * Ignores force and always returns UpdateCheckOutcome$Disabled.
     */
    @Override
    public Object checkForUpdate(boolean force, Continuation continuation) {
        return UpdateCheckOutcome.Disabled.INSTANCE;
    }

    /**
     * Never calls onProgress and always fails with the reason Unwired.
     */
    @Override
    public Object downloadAndVerifyUpdate(UpdateReleaseInfo updateReleaseInfo, boolean force, Function1<? super UpdateDownloadProgress, Unit> onProgress, Continuation<? super VerifiedApkOutcome> continuation) {
        return new VerifiedApkOutcome.Failed("Unwired");
    }

    /**
     * Ignores samples and returns a result filled with zeros except its final argument.
     */
    @Override
    public Object runDualEngineBenchmark(final int samples, Continuation continuation) {
        return new DualBenchmarkResult(0.0f, 0.0f, 0L, 0.0f, 0.0f, 0L, 10);
    }

    @Override
    public Object inspectFiles(List list, Continuation continuation) {
        return EmptyList.INSTANCE;
    }

    /**
     * Exports an empty JSON object, and importBackupJson below rejects any input by returning
     * false.
     */
    @Override
    public Object exportBackupJson(Continuation continuation) {
        return "{}";
    }

    @Override
    public Object importBackupJson(String str, Continuation continuation) {
        return Boolean.FALSE;
    }

    @Override
    public Flow getWatchedFolders() {
        return FlowKt.emptyFlow();
    }

    /**
     * Returns null rather than a folder record, so callers must handle a null result.
     */
    @Override
    public Object addTargetFolder(Uri uri, Continuation continuation) {
        return null;
    }

    @Override
    public Object setFolderEnabled(String watchedFolderId, boolean enabled, Continuation continuation) {
        return Unit.INSTANCE;
    }

    @Override
    public Object removeTargetFolder(String watchedFolderId, Continuation continuation) {
        return Unit.INSTANCE;
    }

    @Override
    public Object inspectFolder(Uri uri, Continuation continuation) {
        return EmptyList.INSTANCE;
    }

    /**
     * Reports zero for the scan, and syncWorkSchedule below schedules nothing for either flag.
     */
    @Override
    public Object runImmediateScan(Continuation continuation) {
        return new Integer(0);
    }

    @Override
    public Object syncWorkSchedule(boolean autoCompressEnabled, boolean purgeTrashEnabled, Continuation continuation) {
        return Unit.INSTANCE;
    }
}
