/*
 * Progress listener that ignores progress and deletes the uploader's session file on completion.
 */
package com.calbevo.upload

import com.calbevo.upload.FileUploadBody.UploadProgressListener

class TempFileCleanupCallback internal constructor(private val uploader: FileSessionUploader) :
    UploadProgressListener {
    override fun onComplete() {
        FileSessionUploader.deleteTempFile(uploader)
    }

    override fun onProgress(progress: Int) {

    }
}
