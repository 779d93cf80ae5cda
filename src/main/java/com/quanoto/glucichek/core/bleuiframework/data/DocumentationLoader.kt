/*
 * Parses the bundled device documentation asset into a list of DocumentationType, off the main
 * thread on the IO dispatcher. A shared Gson instance carries custom deserializers for the guide
 * and subject types. Gson cannot build the abstract DeviceDocumentation by itself.
 */
package com.quanoto.glucichek.core.bleuiframework.data

import android.content.Context
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.quanoto.glucichek.core.bleuiframework.documentation.DeviceDocumentation
import com.quanoto.glucichek.core.bleuiframework.documentation.DeviceDocumentationSubject
import com.quanoto.glucichek.core.bleuiframework.model.DeviceDocumentationJsonDeserializer
import com.quanoto.glucichek.core.bleuiframework.model.DeviceDocumentationSubjectJsonDeserializer
import com.quanoto.glucichek.core.bleuiframework.model.DocumentationType
import common.core.app.shared.coroutines.dispatcher.AppDispatchers
import kotlinx.coroutines.withContext

/**
 * The device models and their guides, read from the asset device_documentation.json.
 */
class DocumentationLoader(private val context: Context) {

    suspend fun loadDocumentationTypes(): List<DocumentationType> = withContext(AppDispatchers.io()) {
        // use closes the reader even if parsing throws. A missing asset or malformed JSON reaches
        // the caller as an exception.
        context.assets.open("device_documentation.json").reader().use { gson.fromJson(it, Array<DocumentationType>::class.java).toList() }
    }

    companion object {
        val gson: Gson = GsonBuilder()
            .registerTypeAdapter(DeviceDocumentation::class.java, DeviceDocumentationJsonDeserializer())
            .registerTypeAdapter(DeviceDocumentationSubject::class.java, DeviceDocumentationSubjectJsonDeserializer())
            .create()
    }
}
