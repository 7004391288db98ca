/*
 * Exposes file-system queries and edits as companion functions that take a path and a callback
 * instead of returning a value. Every function follows one pattern: build a UIRunnable, store a
 * lambda in its runTask that calls one blankj FileUtils or FileIOUtils method (or java.io.File for
 * the parent path), then hand the runnable to runOnSubThread. The lambda passes the library's
 * return value to callback unchanged, except in listFilesInDir, which reshapes the File list into
 * UTSJSONObject entries. The functions share no state. Since results arrive only through callback,
 * a step that depends on another must be started from the earlier step's callback.
 */
package uts.sdk.modules.wrsUtsCommonutils

import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import java.io.File

// Each operation runs on a background thread and passes its result to callback.
open class UTSFileUtils {
    companion object {
        /**
         * callback is typed Any because the result type differs per call: Boolean here, Long for
         * getLength, and String or null (so Any?) for readFile2String and getDirName.
         */
        fun isFileExists(filePath:String,callback:(result:Any)->Unit){
            // Nothing runs here. runTask only holds the lambda until runOnSubThread receives the
            // runnable, so runTask must be assigned before the runnable is handed over.
            var uiRunnable = UIRunnable()
            uiRunnable.runTask = {
                var result = FileUtils.isFileExists(filePath)
                callback(result)
            }
            runOnSubThread(uiRunnable)
        }
        fun rename(filePath:String, newName:String,callback: (result:Any) -> Unit){
            var uiRunnable = UIRunnable()
            uiRunnable.runTask={
                var result = FileUtils.rename(filePath, newName)
                callback(result)
            }
            runOnSubThread(uiRunnable)
        }
        fun isDir(path: String,callback: (result:Any) -> Unit){
            var uiRunnable = UIRunnable()
            uiRunnable.runTask={
                var result = FileUtils.isDir(path)
                callback(result)
            }
            runOnSubThread(uiRunnable)
        }
        fun isFile(path: String,callback: (result:Any) -> Unit){
            var uiRunnable = UIRunnable()
            uiRunnable.runTask={
                var result = FileUtils.isFile(path)
                callback(result)
            }
            runOnSubThread(uiRunnable)
        }
        fun createOrExistsDir(path: String,callback: (result:Any) -> Unit){
            var uiRunnable = UIRunnable()
            uiRunnable.runTask={
                var result = FileUtils.createOrExistsDir(path)
                callback(result)
            }
            runOnSubThread(uiRunnable)
        }
        /**
         * The Boolean from FileUtils.copy goes to callback as is. Neither copy nor move below
         * reports why a call failed.
         */
        fun copy(srcPath:String, destPath:String,callback: (result:Any) -> Unit){
            var uiRunnable = UIRunnable()
            uiRunnable.runTask={
                var result = FileUtils.copy(srcPath, destPath)
                callback(result)
            }
            runOnSubThread(uiRunnable)
        }
        fun move(srcPath:String, destPath:String,callback: (result:Any) -> Unit){
            var uiRunnable = UIRunnable()
            uiRunnable.runTask={
                var result = FileUtils.move(srcPath, destPath)
                callback(result)
            }
            runOnSubThread(uiRunnable)
        }
        fun delete(filePath:String,callback: (result:Any) -> Unit){
            var uiRunnable = UIRunnable()
            uiRunnable.runTask={
                var result = FileUtils.delete(filePath)
                callback(result)
            }
            runOnSubThread(uiRunnable)
        }
        /**
         * This differs from delete: the directory at dir itself is passed to deleteFilesInDir, not
         * to delete.
         */
        fun deleteFilesInDir(dir:String,callback:(result:Any)->Unit){
            var uiRunnable = UIRunnable()
            uiRunnable.runTask={
                var result = FileUtils.deleteFilesInDir(dir)
                callback(result)
            }
            runOnSubThread(uiRunnable)
        }
        fun listFilesInDir(dir:String,callback:(data:Any)->Unit){
            var uiRunnable = UIRunnable()
            uiRunnable.runTask={
                var files = FileUtils.listFilesInDir(dir)
                var fileArray = UTSArray<UTSJSONObject>()
                for (item in files){
                    fileArray.push(object:UTSJSONObject(){
                        var name= item.getName()
                        var isFile= item.isFile()
                    })
                }
                callback(object:UTSJSONObject(){
                    var fileArray= fileArray
                })
            }
            runOnSubThread(uiRunnable)
        }
        fun getLength(path: String,callback: (result:Any) -> Unit){
            var uiRunnable = UIRunnable()
            uiRunnable.runTask={
                var result = FileUtils.getLength(path)
                callback(result)
            }
            runOnSubThread(uiRunnable)
        }
        fun readFile2String(filePath: String,callback: (result:Any?) -> Unit){
            var uiRunnable = UIRunnable()
            uiRunnable.runTask={
                var str = FileIOUtils.readFile2String(filePath)
                callback(str)
            }
            runOnSubThread(uiRunnable)
        }
        /**
         * With append true, content is added after the existing text; with false, it replaces the
         * file's contents. The callback gets the Boolean the library returns.
         */
        fun writeFileFromString(filePath: String,content: String,append: Boolean,callback: (result:Any) -> Unit){
            var uiRunnable = UIRunnable()
            uiRunnable.runTask={
                var result = FileIOUtils.writeFileFromString(filePath, content, append)
                callback(result)
            }
            runOnSubThread(uiRunnable)
        }
        fun getDirName(filePath:String,callback: (result:Any?) -> Unit){
            var uiRunnable = UIRunnable()
            // The parent comes from the path string alone. "/data/a.txt" gives "/data", while a
            // bare "a.txt" has no parent and yields null.
            uiRunnable.runTask={
                var path = File(filePath).parent
                callback(path)
            }
            runOnSubThread(uiRunnable)
        }
    }
}
