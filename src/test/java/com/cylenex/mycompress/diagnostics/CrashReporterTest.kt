/*
 * Drives CrashReporter's shared state (app context, breadcrumb and current action) and reads back
 * what it logs. The tests cover one non-fatal and one fatal entry with their context line,
 * combined newest first, plus the coroutine handler path. The context must be attached before
 * anything is recorded.
 */
package com.cylenex.mycompress.diagnostics

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class CrashReporterTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun attach() {
        CrashReporter.appContext = context
    }

    @Test
    fun recordedCrashesAreCountedAndCombinedNewestFirst() {
        CrashReporter.breadcrumbRef.set("settings")
        CrashReporter.updateAction("compress_image", "image/jpeg", 1234)
        CrashReporter.recordNonFatal("ImageEncode", IllegalStateException("encoder broke"))
        // Clearing the action makes the later fatal entry print action=none.
        CrashReporter.updateAction(null)
        var handedOn: Throwable? = null
        val crash = RuntimeException("fatal boom")
        // The uncaught-exception path records the crash and then hands the same throwable to the
        // handler passed in.
        CrashReporter.handleUncaughtException(Thread.currentThread(), crash) { _, t -> handedOn = t }
        assertSame(crash, handedOn)
        assertEquals(2, CrashReporter.getLogCount(context))
        val text = CrashReporter.readCombinedLogs(context)
        assertTrue(text, text.contains("NON-FATAL ImageEncode") && text.contains("screen=settings action=compress_image fileType=image/jpeg fileSizeBytes=1234"))
        // The fatal entry, recorded last, comes before the non-fatal one in the combined text.
        assertTrue(text, text.indexOf("FATAL thread") < text.indexOf("encoder broke") && text.contains("action=none"))
    }

    @Test
    fun coroutineHandlerRecordsThenCallsOnError() = runBlocking {
        var seen: Throwable? = null
        // The handler records the failure as a non-fatal under the given tag and then passes the
        // throwable to the callback.
        CoroutineScope(SupervisorJob() + CrashReporter.coroutineExceptionHandler("Scope") { seen = it }).launch { error("oops") }.join()
        assertEquals("oops", seen?.message)
        assertTrue(CrashReporter.readCombinedLogs(context).contains("NON-FATAL Scope"))
    }
}
