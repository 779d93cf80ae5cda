/*
 * A tutorial page that can travel in a Bundle. writeToParcel and CREATOR must write and read the
 * fields in the same order: title, text, image, screenName. A page can then be rebuilt from
 * fragment arguments.
 */
package com.quanoto.glucichek.core.ui.tutorial

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes

/**
 * One page of a tutorial: its texts, its illustration (0 for none) and the name it is logged
 * under.
 */
data class TutorialPage(
    val title: String,
    val text: String,
    @DrawableRes val image: Int = 0,
    val screenName: String? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // title and text are non-null here, which is what the !! reads in createFromParcel rely
        // on.
        parcel.writeString(title)
        parcel.writeString(text)
        parcel.writeInt(image)
        parcel.writeString(screenName)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TutorialPage> {
            override fun createFromParcel(source: Parcel) =
                TutorialPage(source.readString()!!, source.readString()!!, source.readInt(), source.readString())

            override fun newArray(size: Int) = arrayOfNulls<TutorialPage>(size)
        }
    }
}

/**
 * Told about the tutorial's progress: the page shown, and the skip (or, on the last page, "got
 * it") button.
 */
interface PageListener {
    fun onPageChanged(page: TutorialPage)
    fun onSkipClicked(page: TutorialPage, isLastPage: Boolean)
}
