/*
 * Reads the object's "type" string, looks up the matching class in DeviceDocumentation.typeMap,
 * and has Gson deserialize the whole object as that class, so one declared type can hold several
 * subclasses.
 */
package com.quanoto.glucichek.core.bleuiframework.model

import com.quanoto.glucichek.core.bleuiframework.documentation.DeviceDocumentation

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive

import java.lang.reflect.Type

internal class DeviceDocumentationJsonDeserializer : JsonDeserializer<DeviceDocumentation?> {

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): DeviceDocumentation? {
        val jsonObject = json.asJsonObject
        // A missing or non-primitive "type" field throws at this cast.
        val type = jsonObject["type"]
            .let { it as JsonPrimitive }
            .asString

        // An unknown type string yields null instead of an error.
        return DeviceDocumentation.typeMap[type]?.let {
            context.deserialize(jsonObject, it)
        }
    }
}
