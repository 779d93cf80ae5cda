/*
 * A pairable device model with its guides, passed between screens as a Parcelable. Parceling
 * writes the whole object as one Serializable, so every guide and page it holds must also be
 * Serializable.
 */
package com.quanoto.glucichek.core.bleuiframework.model

import android.os.Parcel
import android.os.Parcelable
import com.quanoto.glucichek.core.bleuiframework.documentation.DeviceDocumentation
import com.quanoto.glucichek.core.bleuiframework.documentation.DeviceDocumentationSubject
import com.quanoto.glucichek.core.data.model.DeviceModel
import java.io.Serializable

/**
 * A device model that can be paired, with its guides (an unknown kind of guide is null).
 */
data class DocumentationType(val model: DeviceModel, val name: String, val documentation: List<DeviceDocumentation?>) :
    Parcelable, Serializable {

    /**
     * Returns the first guide with the given subject, skipping null entries. It returns null when
     * nothing matches or when the match is not a DeviceGuide.
     */
    fun guide(subject: DeviceDocumentationSubject) = documentation.firstOrNull { it?.subject == subject } as? DeviceGuide

    /** A model always has these two guides. */
    fun pairingGuide() = guide(DeviceDocumentationSubject.PAIRING)!!

    /**
     * Throws NullPointerException when the model has no unpairing guide.
     */
    fun unpairingGuide() = guide(DeviceDocumentationSubject.UNPAIRING)!!

    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeSerializable(this)

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DocumentationType> {
            override fun createFromParcel(source: Parcel) = source.readSerializable() as DocumentationType

            override fun newArray(size: Int) = arrayOfNulls<DocumentationType>(size)
        }
    }
}
