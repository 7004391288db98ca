/*
 * Exposes file operations to JavaScript callers, with each wrapper taking a UTSCallback in place
 * of a Kotlin function. Every wrapper follows the same path. It reuses the callback's fnJS if one
 * is already stored. Otherwise it stores a new lambda there that forwards the result to
 * callback.invoke. It then casts that value to a function type and passes it, with the path
 * arguments, to the same-named operation without the ByJs suffix. Results reach JavaScript only
 * through what that operation passes to the function.
 */
package uts.sdk.modules.wrsUtsCommonutils

import io.dcloud.uts.UTSCallback

/**
 * Declares no instance members of its own; the JavaScript entry points are all in the companion
 * object, so callers use them without an instance.
 */
open class UTSFileUtilsByJs : UTSFileUtils() {
    companion object {
        /** * 判断路径对应的文件是否存在  
            * @param filePath 文件路径  */
        fun isFileExistsByJs(filePath: String, callback: UTSCallback) {
            // The elvis expression builds the forwarding lambda once per UTSCallback. A second
            // call with the same callback reuses the stored fnJS instead of wrapping again. The as
            // cast fails at runtime if fnJS already holds something that is not a one-argument
            // function.
            isFileExists(filePath, (callback.fnJS ?: run {
                // Storing the lambda on the callback, not just passing it, is what lets later
                // calls find it through the elvis check above.
                callback.fnJS = { result: Any ->
                    callback.invoke(result)
                }
                // The run block yields the value just stored, so both branches of the elvis
                // produce callback.fnJS.
                callback.fnJS
            }) as (result: Any) -> Unit)
        }

        /** * 重命名文件  
            * @param filePath 文件路径  
            * @param newName 新名字  */
        fun renameByJs(filePath: String, newName: String, callback: UTSCallback) {
            // Same adapter pattern; filePath and newName pass through unchanged to rename.
            rename(filePath, newName, (callback.fnJS ?: run {
                callback.fnJS = { result: Any ->
                    callback.invoke(result)
                }
                callback.fnJS
            }) as (result: Any) -> Unit)
        }

        /** * 判断路径对应的是否是目录  
            * @param path 文件路径  */
        fun isDirByJs(path: String, callback: UTSCallback) {
            // Same adapter pattern around isDir.
            isDir(path, (callback.fnJS ?: run {
                callback.fnJS = { result: Any ->
                    callback.invoke(result)
                }
                callback.fnJS
            }) as (result: Any) -> Unit)
        }

        /** * 判断路径对应的是否为文件  
            * @param path 文件路径  */
        fun isFileByJs(path: String, callback: UTSCallback) {
            // Same adapter pattern around isFile.
            isFile(path, (callback.fnJS ?: run {
                callback.fnJS = { result: Any ->
                    callback.invoke(result)
                }
                callback.fnJS
            }) as (result: Any) -> Unit)
        }

        /** * 判断目录是否存在，不存在则判断是否创建成功  
            * @param path 文件路径  */
        fun createOrExistsDirByJs(path: String, callback: UTSCallback) {
            // Same adapter pattern. Whatever createOrExistsDir reports after checking or creating
            // the directory is forwarded as is.
            createOrExistsDir(path, (callback.fnJS ?: run {
                callback.fnJS = { result: Any ->
                    callback.invoke(result)
                }
                callback.fnJS
            }) as (result: Any) -> Unit)
        }

        /** * 拷贝文件  
            * @param srcPath 源文件路径  
            * @param destPath 目标文件路径  */
        fun copyByJs(srcPath: String, destPath: String, callback: UTSCallback) {
            // Source and destination pass through in this order, so swapping them reverses the
            // copy.
            copy(srcPath, destPath, (callback.fnJS ?: run {
                callback.fnJS = { result: Any ->
                    callback.invoke(result)
                }
                callback.fnJS
            }) as (result: Any) -> Unit)
        }

        /** * 移动文件或者目录  
            * @param srcPath 源文件路径  
            * @param destPath 目标文件路径  */
        fun moveByJs(srcPath: String, destPath: String, callback: UTSCallback) {
            // Same argument order as copyByJs, source first.
            move(srcPath, destPath, (callback.fnJS ?: run {
                callback.fnJS = { result: Any ->
                    callback.invoke(result)
                }
                callback.fnJS
            }) as (result: Any) -> Unit)
        }

        /** * 删除文件  
            * @param filePath 文件路径  */
        fun deleteByJs(filePath: String, callback: UTSCallback) {
            // Same adapter pattern around delete.
            delete(filePath, (callback.fnJS ?: run {
                callback.fnJS = { result: Any ->
                    callback.invoke(result)
                }
                callback.fnJS
            }) as (result: Any) -> Unit)
        }

        /** * 删除目录下的所有文件  
            * @param dir 文件路径  */
        fun deleteFilesInDirByJs(dir: String, callback: UTSCallback) {
            // Same adapter pattern around deleteFilesInDir.
            deleteFilesInDir(dir, (callback.fnJS ?: run {
                callback.fnJS = { result: Any ->
                    callback.invoke(result)
                }
                callback.fnJS
            }) as (result: Any) -> Unit)
        }

        /** * 列出目录下的所有文件  
            * @param dir 文件路径  */
        fun listFilesInDirByJs(dir: String, callback: UTSCallback) {
            // The result is forwarded untyped, so its shape is whatever listFilesInDir produces.
            listFilesInDir(dir, (callback.fnJS ?: run {
                callback.fnJS = { result: Any ->
                    callback.invoke(result)
                }
                callback.fnJS
            }) as (result: Any) -> Unit)
        }

        /** * 获取文件的长度  
            * @param path 文件路径  */
        fun getLengthByJs(path: String, callback: UTSCallback) {
            // Same adapter pattern around getLength.
            getLength(path, (callback.fnJS ?: run {
                callback.fnJS = { result: Any ->
                    callback.invoke(result)
                }
                callback.fnJS
            }) as (result: Any) -> Unit)
        }

        /** * 读取文件的内容  
            * @param filePath 文件路径  */
        fun readFile2StringByJs(filePath: String, callback: UTSCallback) {
            readFile2String(filePath, (callback.fnJS ?: run {
                // This lambda takes a nullable result, so a null from readFile2String reaches
                // callback.invoke unchanged.
                callback.fnJS = { result: Any? ->
                    callback.invoke(result)
                }
                callback.fnJS
            }) as (result: Any?) -> Unit)
        }

        /** * 写文件  
            * @param filePath 文件路径  
            * @param content 文件内容  
            * @param append 是否追加  */
        fun writeFileFromStringByJs(filePath: String, content: String, append: Boolean, callback: UTSCallback) {
            // The append flag passes straight through, so the choice between appending and
            // overwriting is made entirely by writeFileFromString.
            writeFileFromString(filePath, content, append, (callback.fnJS ?: run {
                callback.fnJS = { result: Any ->
                    callback.invoke(result)
                }
                callback.fnJS
            }) as (result: Any) -> Unit)
        }

        /** * 获取当前文件的当前目录  
            * @param filePath 文件路径  */
        fun getDirNameByJs(filePath: String, callback: UTSCallback) {
            getDirName(filePath, (callback.fnJS ?: run {
                // Like readFile2StringByJs, this wrapper accepts and forwards a nullable result.
                callback.fnJS = { result: Any? ->
                    callback.invoke(result)
                }
                callback.fnJS
            }) as (result: Any?) -> Unit)
        }
    }
}
