/*
 * Gives MealPresenter.MealView the short name MealView in this package.
 */
package com.quanoto.glucichek.core.ui.picker.view

import com.quanoto.glucichek.core.ui.picker.MealPresenter

typealias MealView = MealPresenter.MealView
