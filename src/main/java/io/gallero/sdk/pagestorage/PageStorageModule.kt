/*
 * Supplies the page storage objects to Dagger as singletons: the settings, a page storage chosen
 * from the app's default shared preferences, and a file storage built on that storage and the
 * processor. Settings come from configure() if it ran before the first provideSettings call,
 * otherwise from a default builder; because the result is a singleton, a later configure does not
 * change an already built graph.
 */
package io.gallero.sdk.pagestorage

import android.app.Application
import android.preference.PreferenceManager
import dagger.Module
import dagger.Provides
import io.gallero.sdk.persistence.CustomPageStorage
import io.gallero.sdk.persistence.InternalPageStorage
import io.gallero.sdk.persistence.PageFileStorage
import io.gallero.sdk.persistence.PageStorage
import io.gallero.sdk.persistence.PageStorageProcessor
import io.gallero.sdk.persistence.PageStorageSettings
import javax.inject.Singleton

@Module
class PageStorageModule(private val application: Application) {

    @Provides
    @Singleton
    fun providePageStorage(pageStorageSettings: PageStorageSettings): PageStorage {
        // Check if custom file path was set. If contains key than custom file path was set.
        // Otherwise, the internal page storage will remain being used
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(application)
        // Only the key's presence is checked, not its value.
        return if (sharedPreferences.contains("CUSTOM_SDK_FILES_PATH")) {
            CustomPageStorage(application, pageStorageSettings)
        } else {
            InternalPageStorage(application, pageStorageSettings)
        }
    }

    @Provides
    @Singleton
    fun providePageFileStorage(pageStorageProcessor: PageStorageProcessor,
                               pageStorage: PageStorage): PageFileStorage =
            PageFileStorage(pageStorageProcessor, pageStorage)

    @Provides
    @Singleton
    fun provideSettings(): PageStorageSettings =
            sharedSettings ?: PageStorageSettings.Builder().build()

    companion object {

        // Held in the companion, so every module instance in the process shares it.
        private var sharedSettings: PageStorageSettings? = null

        @JvmStatic
        fun configure(pageStorageSettings: PageStorageSettings) {
            sharedSettings = pageStorageSettings
        }
    }
}
