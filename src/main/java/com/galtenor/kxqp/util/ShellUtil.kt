/*
 * Runs a small set of file commands (touch, mkdir, rm, mv, cp, zip, ls, read, write, replace)
 * parsed from text lines. execMultiLine splits the input into lines on a background thread and
 * hands each non-blank line to exec. exec splits the line on whitespace, finds a Command2 by name
 * in the commands list, and checks the argument count with checkArgs before calling execute. Every
 * outcome is wrapped in a CommandResult, and execMultiLine frames each line and its result between
 * separator lines before passing the whole text to the callback. The fixed commands list is the
 * only shared state.
 */
package com.galtenor.kxqp.util

import android.text.TextUtils
import android.util.Log
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.concurrent.thread

object ShellUtil {
    /**
     * onResult is called once, on the new worker thread rather than the caller's, after every line
     * has run in order.
     */
    fun execMultiLine(inputString: String, onResult: (String) -> Unit) {
        thread {
            val result = StringBuilder()
            val allCommands = inputString.split("\n")
            allCommands.forEach { per ->
                if(TextUtils.isEmpty(per.trim())) {
                    return@forEach
                }
                result.appendLine("==================================")
                result.appendLine(per)
                result.appendLine("----------------------------------")
                // Completed prints its value's string form (for example true or a listing), Error
                // prints the Throwable's toString, and Warn prints its message.
                result.appendLine("${exec(per).run {
                    when(this) {
                        is CommandResult.Completed -> {
                            this.result
                        }

                        is CommandResult.Error -> {
                            error
                        }

                        is CommandResult.Warn -> {
                            message
                        }
                    }
                }}")
                result.appendLine("==================================")
            }
            Log.d("ShellUtil", "execMultiLine: result:\n ${result.toString()}")
            onResult(result.toString())
        }
    }

    /**
     * Tells apart a command that ran (even if it returned false or a status string), one rejected
     * before running, and one whose execute threw.
     */
    sealed class CommandResult {
        /**
         * 命令执行完成
         */
        data class Completed(val result: Any) : CommandResult()

        /**
         * 命令错误
         */
        data class Warn(val message: String) : CommandResult()

        /**
         * 执行出错
         */
        data class Error(val error: Throwable) : CommandResult()
    }

    /**
     * Runs one command line synchronously; for example "mv  a   b" is trimmed and split into [mv,
     * a, b], matched to MvCommand, and given args [a, b].
     */
    fun exec(inputString: String): CommandResult {
        val split = inputString.trim().split("\\s+".toRegex())
        Log.d("ShellUtil", "exec: $split")
        if(split.isEmpty()) {
            return CommandResult.Warn("COMMAND INPUT ERROR")
        }
        val commandName = split[0]
        // Names match case-sensitively against getName, and the first match in commands wins.
        val command = commands.firstOrNull { it.getName() == commandName } ?: return CommandResult.Warn(
            "COMMAND NOT SUPPORT"
        )
        val args = split.subList(1, split.size).map { it.trim() }.toTypedArray()

        // A bare name with no arguments is rejected here before checkArgs is asked, so every
        // command needs at least one argument.
        if(split.size == 1 || !command.checkArgs(args)) {
            return CommandResult.Warn("COMMAND ARGS ERROR")
        }

        // Exceptions from execute, such as those from copyTo or file IO, become Error instead of
        // reaching the caller.
        return runCatching {
            CommandResult.Completed(command.execute(args))
        }.getOrElse { CommandResult.Error(it) }
    }
    
    /**
     * checkArgs must accept the args before execute indexes into them, and whatever execute
     * returns becomes the Completed payload.
     */
    abstract class Command2 {
        abstract fun getName() : String

        abstract fun checkArgs(args: Array<String>) : Boolean

        abstract fun execute(args: Array<String>) : Any

    }

    class TouchCommand : Command2() {
        private val name = "touch"
        override fun getName() = name
        override fun checkArgs(args: Array<String>) = args.size == 1

        override fun execute(args: Array<String>) = createFile(args)

        /**
         * Returns the Boolean from createNewFile, which is false when the path already exists.
         */
        fun createFile(args: Array<String>) = File(args[0]).createNewFile()
    }

    class MkdirCommand : Command2() {
        private val name = "mkdir"
        override fun getName() = name
        override fun checkArgs(args: Array<String>) = args.size == 1

        override fun execute(args: Array<String>) = mkdirOrStatus(File(args[0]))

        /**
         * An existing path gives a status string; otherwise the path is created along with any
         * missing parents, and the result is the Boolean from mkdirs.
         */
        private fun mkdirOrStatus(file: File): Any = if(file.exists()) {
            if(file.isFile) "FILE" else "DIR EXIST"
        } else {
            file.mkdirs()
        }

    }

    class RmCommand : Command2() {
        private val name = "rm"
        override fun getName() = name
        override fun checkArgs(args: Array<String>) = args.size == 1

        override fun execute(args: Array<String>): Any {
            val originFile = File(args[0])
            return if(!originFile.exists()) {
                "FILE NOT EXIST"
            } else if(originFile.isDirectory) {
                // Directories are removed together with their contents, and the Boolean tells
                // whether everything was deleted.
                originFile.deleteRecursively()
            } else {
                originFile.delete()
            }
        }
    }

    class MvCommand : Command2() {
        private val name = "mv"
        override fun getName() = name
        override fun checkArgs(args: Array<String>) = args.size == 2

        override fun execute(args: Array<String>): Any {
            val originFile = File(args[0])
            val targetFile = File(args[1])
            return if(!originFile.exists()) {
                "SOURCE FILE NOT EXIST"
            } else if(originFile.isDirectory) {
                if(targetFile.isFile) {
                    return "SOURCE FILE IS DIR TARGET FILE NOT A DIR"
                }
                // A directory source always lands inside the target as target/sourceName; it is
                // copied and then deleted, and the result is the Boolean from deleteRecursively.
                originFile.copyRecursively(File("${targetFile.path}/${originFile.name}"))
                originFile.deleteRecursively()
            } else if(targetFile.exists()) {
                if(targetFile.isFile) {
                    return "TARGET FILE IS EXIST AND NOT A DIR"
                }
                // An existing directory target receives the file under its own name, so mv a.txt
                // dir gives dir/a.txt.
                return originFile.renameTo(File("${targetFile.path}/${originFile.name}"))
            } else {
                // A target that does not exist is taken as the new path itself.
                return originFile.renameTo(targetFile)
            }
        }
    }

    class CpCommand : Command2() {
        private val name = "cp"
        override fun getName() = name
        override fun checkArgs(args: Array<String>) = args.size == 2

        override fun execute(args: Array<String>) = copyFile(args)

        /**
         * copyTo without overwrite throws when the target exists, which exec turns into Error; on
         * success the result is the target File.
         */
        fun copyFile(args: Array<String>) = File(args[0]).copyTo(File(args[1]))
    }

    class ZipCommand : Command2() {
        private val name = "zip"
        override fun getName() = name
        override fun checkArgs(args: Array<String>) = args.size == 2

        override fun execute(args: Array<String>) = zipDir(args)

        fun zipDir(args: Array<String>) : String {
            // Parent folders are created first so that opening the FileOutputStream does not fail
            // on a missing directory.
            File(args[1]).parentFile?.mkdirs()
            ZipOutputStream(BufferedOutputStream(FileOutputStream(args[1]))).use {
                // Walks the tree parent-first and names each entry relative to the source root, so
                // root/a/b.txt becomes a/b.txt and folders get a trailing slash. The root itself
                // yields an empty name: a directory root is skipped, and a single-file source uses
                // its own name.
                File(args[0]).walkTopDown().forEach { file ->
                    it.putNextEntry(ZipEntry("${(file.absolutePath).removePrefix(File(args[0]).absolutePath).removePrefix("/").ifEmpty { if (file.isDirectory) return@forEach else file.name }}${if (file.isDirectory) "/" else ""}"))
                    if(file.isFile) {
                        // Only files carry data; directory entries are empty markers.
                        file.inputStream().use { input -> input.copyTo(it) }
                    }
                }
            }
            return "SUCCESS"
        }
    }

    class LsCommand : Command2() {
        private val name = "ls"
        override fun getName() = name
        override fun checkArgs(args: Array<String>) = args.size == 1

        override fun execute(args: Array<String>) = listDir(args)

        fun listDir(args: Array<String>) : String {
            val path = File(args[0])
            return if(!path.exists()) {
                "FILE NOT EXIST"
            } else if(path.isDirectory) {
                val files = path.listFiles()
                // listFiles may return null, for example when the directory is unreadable, and
                // that case is reported the same way as an empty directory.
                if(!files.isNullOrEmpty()) {
                    // One line per entry, in the order listFiles returns them: the name padded to
                    // 10, the size in bytes padded to 5, and the modified time.
                    files.joinToString(separator = "\n") { formatFileInfo(it)}
                } else {
                    "DIR IS EMPTY"
                }
            } else {
                formatFileInfo(path)
            }
        }

        private fun formatFileInfo(file: File): String {
            return String.format("%-10s %-5s %-10s", file.name, file.length(),
                SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss",
                    Locale.getDefault()
                ).format(Date(file.lastModified())))
        }
    }

    class ReadCommand : Command2() {
        private val name = "read"
        override fun getName() = name
        override fun checkArgs(args: Array<String>) = args.size == 1

        override fun execute(args: Array<String>): Any {
            val path = File(args[0])
            return if(!path.exists()) {
                "FILE NOT EXIST"
            } else if(path.isDirectory) {
                "TARGET IS DIR"
            } else {
                // readText decodes the file as UTF-8 by default.
                path.readText()
            }
        }
    }

    class WriteCommand : Command2() {
        private val name = "write"
        override fun getName() = name
        override fun checkArgs(args: Array<String>) = args.size == 2

        /**
         * Arguments come as content first, then path. Because exec splits on whitespace, the
         * content is a single token without spaces, and the file must already exist.
         */
        override fun execute(args: Array<String>): Any {
            val path = File(args[1])
            return if(!path.exists()) {
                "FILE NOT EXIST"
            } else if(path.isDirectory) {
                "TARGET IS DIR"
            } else {
                // writeText replaces the whole file, and the Completed payload is Unit.
                path.writeText(args[0])
            }
        }
    }

    class ReplaceCommand : Command2() {
        private val name = "replace"
        override fun getName() = name
        override fun checkArgs(args: Array<String>) = args.size == 3

        override fun execute(args: Array<String>): Any {
            val path = File(args[2])
            return if(!path.exists()) {
                "FILE NOT EXIST"
            } else if(path.isDirectory) {
                "TARGET IS DIR"
            } else {
                // Replaces every literal occurrence of args[0] with args[1] by rewriting the whole
                // file; replace foo bar f.txt turns "foofoo" into "barbar".
                path.writeText(path.readText().replace(args[0], args[1]))
            }
        }
    }

    /**
     * exec looks commands up only here, so a new command must be listed to be reachable, and an
     * entry whose name repeats an earlier one is never chosen.
     */
    private val commands = listOf<Command2>(
        TouchCommand(),
        MkdirCommand(),
        RmCommand(),
        MvCommand(),
        CpCommand(),
        ZipCommand(),
        LsCommand(),
        ReadCommand(),
        WriteCommand(),
        ReplaceCommand(),
    )
}
