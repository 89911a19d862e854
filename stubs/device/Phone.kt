/*
 * Device stand-in's entry point: runs PhoneSession through JUnit with the commands given as
 * arguments (one command each) or, with none, read line by line from standard input; exits
 * non-zero when a command fails.
 */
package com.cylenex.mycompress.device

import kotlin.system.exitProcess
import org.junit.runner.JUnitCore

object Phone {
    @JvmStatic
    fun main(args: Array<String>) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false")
        // The session runs in Robolectric's own class loader, so the commands travel as a property.
        if (args.isNotEmpty()) System.setProperty("phone.commands", args.joinToString("\n"))
        val result = JUnitCore().run(PhoneSession::class.java)
        result.failures.forEach { System.err.println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}
