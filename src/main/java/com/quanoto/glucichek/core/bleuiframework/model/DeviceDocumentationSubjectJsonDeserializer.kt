/*
 * Turns a JSON string into the DeviceDocumentationSubject constant whose jsonValue equals it, for
 * Gson deserialization.
 */
package com.quanoto.glucichek.core.bleuiframework.model

import com.quanoto.glucichek.core.bleuiframework.documentation.DeviceDocumentationSubject

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

class DeviceDocumentationSubjectJsonDeserializer : JsonDeserializer<DeviceDocumentationSubject> {

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): DeviceDocumentationSubject {
        val value = json.asString
        // first throws NoSuchElementException when no constant matches, and a non-string element
        // fails in asString.
        return DeviceDocumentationSubject.values().first { it.jsonValue == value }
    }
}
