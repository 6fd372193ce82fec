/*
 * Builds a Context whose resource configuration carries a requested language, using the single
 * locale field before Android N and the locale list from N on. The wrap method reads the current
 * locale and makes a switch only when the requested language is non-empty and differs from it. A
 * switch sets the JVM default locale and the configuration's locale. It then creates a
 * configuration context from that configuration and returns it wrapped in MyContextWrapper.
 */
package com.symerix.version2

import android.annotation.TargetApi
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.os.Build
import java.util.Locale

class MyContextWrapper(base: Context) : ContextWrapper(base)
{
    companion object
    {
        private fun getSystemLocaleLegacy(config: Configuration): Locale {
            return config.locale
        }

        @TargetApi(Build.VERSION_CODES.N)
        fun getSystemLocale(config: Configuration): Locale {
            // On N and later, the first entry of the locale list is taken as the current system
            // locale.
            return config.locales[0]
        }

        private fun setSystemLocaleLegacy(config: Configuration, locale: Locale) {
            config.locale = locale
        }

        @TargetApi(Build.VERSION_CODES.N)
        fun setSystemLocale(config: Configuration, locale: Locale) {
            config.setLocale(locale)
        }

        fun wrap(oldContext: Context, language: String): ContextWrapper {
            val config = oldContext.resources.configuration

            val currentSystemLocale = if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                getSystemLocale(config)
            } else {
                getSystemLocaleLegacy(config)
            }

            // Example: requesting "fr" on a device set to English compares "en" with "fr" and
            // switches, while requesting "en" leaves the configuration as it was read.
            if (language != "" && currentSystemLocale.language != language) {
                val localeToSwitchTo = Locale(language)
                Locale.setDefault(localeToSwitchTo)
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    setSystemLocale(config, localeToSwitchTo)
                } else {
                    setSystemLocaleLegacy(config, localeToSwitchTo)
                }
            }

            // A new context is created even when no switch happened, so callers always get a fresh
            // wrapper.
            val localeUpdatedContext = oldContext.createConfigurationContext(config)

            return MyContextWrapper(localeUpdatedContext)
        }
    }
}
