package com.glucose.app.core.ui.state

/** How the saving of a screen's entry went. */
enum class SaveState { SAVING, SAVED, DELETED, ERROR }
