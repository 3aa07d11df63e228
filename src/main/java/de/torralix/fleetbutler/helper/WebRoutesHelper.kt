/*
 * Opens web addresses from the app, preferring a Custom Tab when an installed browser offers the
 * Custom Tabs service, and otherwise handing the address to any app that handles a plain VIEW
 * intent. openUrlInChromeTab is the main entry point. Its overloads default the missing flags to
 * false, and it may first ask the Api for a web login address wrapped around the requested one.
 * buildUrl then appends the chosen query parameters through buildDynamicUrl, and open launches the
 * result. open checks getCustomTabsPackages and falls back to openUrl, which reports an error
 * through ErrorHelper when no app can take the intent.
 */
package de.torralix.fleetbutler.helper

import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Bundle
import android.provider.Browser
import android.text.TextUtils
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsService
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.WebLoginResponse
import org.json.JSONObject
import java.net.MalformedURLException
import java.net.URL

class WebRoutesHelper {
    /**
     * Describes one extra entry for the Custom Tab menu; open skips an item whose label or intent
     * is null.
     */
    class MenuItem {
        var label:String? = null
        var intent:PendingIntent? = null
    }
    companion object {

        /**
         * opens the url in ChromeCustomTabs or standard browser if none available
         */
        @JvmStatic
        private fun open(context:Context?, url:String?) {
            // Passes an empty Bundle, so no extra request headers are sent and no menu items are
            // added.
            open(context, url, Bundle())
        }

        /**
         * opens the url in ChromeCustomTabs or standard browser if none available
         */
        @JvmStatic
        fun open(context:Context?, url:String?, headers:Bundle?, vararg menuItems:MenuItem) {
            // A null context or url makes the call do nothing.
            if (url == null || context == null) { return }

            val builder = CustomTabsIntent.Builder()
            for (menuItem in menuItems) {
                val label = menuItem.label
                val intent = menuItem.intent
                if(label != null && intent != null) {
                    builder.addMenuItem(label, intent)
                }
            }
            val customTabsIntent = builder.build()
            // Browser.EXTRA_HEADERS asks the receiving browser to send the bundle's entries as
            // HTTP request headers.
            customTabsIntent.intent.putExtra(Browser.EXTRA_HEADERS, headers)
            // The Custom Tab is tried only when at least one package passes the check in
            // getCustomTabsPackages; both that case failing and any exception from launchUrl fall
            // back to the plain VIEW intent.
            if (getCustomTabsPackages(context).isNotEmpty()){
                try {
                    customTabsIntent.launchUrl(context, Uri.parse(url))
                } catch (e: Exception) {
                    openUrl(context, url)
                }
            } else {
                openUrl(context, url)
            }
        }

        /**
         * opens the url in standard browser
         */
        @JvmStatic
        fun openUrl(context:Context?, url:String?) {
            if (context==null || url==null) {return}
            // create the intent
            val myIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            // Only ActivityNotFoundException is caught, so a device with no app for the address
            // gets an error message instead of a crash; other exceptions from startActivity
            // propagate.
            try {
                context.startActivity(myIntent)
            } catch (e: ActivityNotFoundException) {
                ErrorHelper.onApiError(context, context.getString(R.string.no_browser_app_error))
            }
        }

        /**
         * opens the url in Chrome Tab (inside the App)
         * @param isWebLogInRequired decides whether the url will be passed to the API to get a dynamically generated URL
         */
        @JvmStatic
        fun openUrlInChromeTab(context: Context?, url: String?, isInAppContext:Boolean, isWebLogInRequired:Boolean) {
            // Leaves the user agent and team id parameters off.
            openUrlInChromeTab(context, url, isInAppContext, isWebLogInRequired, false)
        }

        /**
         * opens the url in Chrome Tab (inside the App)
         * @param isWebLogInRequired decides whether the url will be passed to the API to get a dynamically generated URL
         */
        @JvmStatic
        fun openUrlInChromeTab(context: Context?, url: String?, isInAppContext:Boolean, isWebLogInRequired:Boolean, isUserAgentNeeded:Boolean) {
            // Leaves the team id parameter off.
            openUrlInChromeTab(context, url, isInAppContext, isWebLogInRequired, isUserAgentNeeded, false)
        }

        /**
         * opens the url in Chrome Tab (inside the App)
         * @param isWebLogInRequired decides whether the url will be passed to the API to get a dynamically generated URL
         */
        @JvmStatic
        fun openUrlInChromeTab(context: Context?, url: String?, isInAppContext:Boolean, isWebLogInRequired:Boolean, isUserAgentNeeded:Boolean, isTeamIdNeeded:Boolean) {
            // A null or empty url, or a null context, returns before any API call or launch.
            if (url==null) {return}

            if (context == null || TextUtils.isEmpty(url)) {
                return
            }

            if (isWebLogInRequired) {
                val paramBuilder:Api.ParamsForCreateWebLoginUrlBuilder = Api.ParamsForCreateWebLoginUrlBuilder()
                paramBuilder.setRedirect(url)
                // The request is asynchronous, and the callbacks run later with the captured
                // context and flags. On failure the original url is opened instead, so the page
                // still appears without the login step.
                Api.getInstance().createWebLoginUrl(context, paramBuilder, object : BasicCallback<WebLoginResponse>(context){
                    override fun success(webLoginResponse: WebLoginResponse) {
                        super.success(webLoginResponse)

                        // A success without a login address opens nothing.
                        val webLoginUrl = webLoginResponse.webLoginUrl ?: return

                        if (isInAppContext && webLoginUrl.contains("?context=in_app")) {
                            webLoginResponse.webLoginUrl = webLoginResponse.webLoginUrl?.replace("?context=in_app", "")
                        }

                        open(context, buildUrl(webLoginUrl, isInAppContext, isUserAgentNeeded, isTeamIdNeeded))

                    }

                    override fun failure(error: Callback.Error, json: JSONObject?) {
                        open(context, buildUrl(url, isInAppContext, isUserAgentNeeded, isTeamIdNeeded))
                    }

                })
            } else {
                open(context, buildUrl(url, isInAppContext, isUserAgentNeeded, isTeamIdNeeded))
            }
        }

        /**
         * appends params to url like user agent and context
         */
        @JvmStatic
        fun buildUrl(
                originalUrl: String,
                isInAppContext: Boolean,
                isUserAgentNeeded: Boolean,
                isTeamIdNeeded: Boolean
        ): String {
            val queryParams = LinkedHashMap<String, String>()

            if (isInAppContext) {
                queryParams["context"] = "in_app"
                queryParams["scheme"] = "moqo"
            }
            if (isUserAgentNeeded) {
                queryParams["user_agent"] = "mopoint"
            }
            if (isTeamIdNeeded) {
                val selectedTeam = Api.getInstance().selectedTeam
                // team_id is added only when the Api has a selected team whose id is non-null.
                selectedTeam?.id?.let {
                    queryParams["team_id"] = it.toString()
                }
            }

            // No path segments are added, only the query parameters.
            return buildDynamicUrl(originalUrl, arrayOf(), queryParams)
        }

        /**
         * build a URL
         */
        @JvmStatic
        fun buildDynamicUrl(baseURL: String, pathSegments: Array<String>, params: Map<String, String>? = null): String {
            val builder = StringBuilder(baseURL)
            pathSegments.forEach { builder.append("/").append(it) }

            // A null or empty map leaves the URL unchanged. Otherwise "&" is used when baseURL
            // already has a non-empty query, and "?" is used when it has none.
            params?.takeIf { it.isNotEmpty() }?.let { paramMap ->
                builder.append(if (containsQueryParams(baseURL)) "&" else "?")
                builder.append(paramMap.map { "${it.key}=${it.value}" }.joinToString("&"))
            }

            return builder.toString()
        }

        @JvmStatic
        fun containsQueryParams(urlString: String?): Boolean {
            return try {
                URL(urlString).query?.isNotEmpty() ?: false
            } catch (e: MalformedURLException) {
                false
            }
        }

        @JvmStatic
        fun getCustomTabsPackages(context: Context): ArrayList<ResolveInfo> {
            // Lists every activity that can view an http address, then keeps only those whose
            // package also resolves the Custom Tabs connection service. An empty list means no
            // Custom Tabs browser is available.
            val pm = context.packageManager
            // Get default VIEW intent handler.
            val activityIntent = Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"))
            // Get all apps that can handle VIEW intents.
            val resolvedActivityList = pm.queryIntentActivities(activityIntent, 0)
            val packagesSupportingCustomTabs = ArrayList<ResolveInfo>()
            for (info in resolvedActivityList) {
                // A fresh intent is built for each package, because setPackage limits service
                // resolution to that one package.
                val serviceIntent = Intent()
                serviceIntent.action = CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION
                serviceIntent.setPackage(info.activityInfo.packageName)
                // Check if this package also resolves the Custom Tabs service.
                if (pm.resolveService(serviceIntent, 0) != null) {
                    packagesSupportingCustomTabs.add(info)
                }
            }
            return packagesSupportingCustomTabs
        }
    }
}
