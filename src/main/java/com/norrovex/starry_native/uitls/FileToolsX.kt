/*
 * Reads and writes whole text files with the platform default charset, turning every failure into
 * a null result or a silent no-op. Reading returns null for a null argument, a missing file or a
 * directory. Writing creates the file if needed and replaces its contents.
 */
package com.norrovex.starry_native.uitls

import java.io.File
import java.io.FileReader
import java.io.FileWriter

object FileToolsX {
    /**
     * 读取文件内容
     */
    fun readFileContent(file: File?): String? {
        file ?: return null
        if (!file.exists() || !file.isFile) {
            return null
        }
        return try {
            FileReader(file).use { reader ->
                reader.readText()
            }
        } catch (_: Exception) {
            null
        }
    }

    /**
     * 写入内容到文件
     */
    fun writeFileContent(file: File?, content: String) {
        file ?: return
        try {
            if (!file.exists()) {
                file.createNewFile()
            }
            FileWriter(file).use { writer ->
                writer.write(content)
                writer.flush()
            }
        } catch (_: Exception) {

        }
    }

}
