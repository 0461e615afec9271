/*
 * Checks shared library pieces the app relies on, each test standing alone. Retrofit's ad API is
 * called against a local JDK HttpServer, the ad file is read from the app's data directory, and
 * the Play Store confirmation dialog is shown and answered both ways. The remaining tests cover
 * the thread-local random source and the view tag that holds a saved-state owner.
 */
package com.jalsavan.smartnightclock

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.test.core.app.ApplicationProvider
import app.random.ThreadLocalRandomSource
import app.savedstate.SavedStateOwner
import app.savedstate.setSavedStateOwner
import com.common.module.model.AdsOfThisCategory
import com.common.module.utils.AD_FILE_NAME
import com.common.module.utils.readeDataFromFile
import com.common.module.utils.showNavigateToPlaystoreDialog
import com.jalsavan.smartnightclock.datalayers.retrofit.ApiInterface
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import randomness.RandomProvider
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.ThreadLocalRandom

@RunWith(RobolectricTestRunner::class)
class ModulesTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun serverAdsAreFetchedAndParsed() {
        // Port 0 lets the system pick a free port, and backlog 0 uses the system default.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        var asked: String? = null
        server.createContext("/") { exchange ->
            asked = exchange.requestMethod + " " + exchange.requestURI
            val body = """{"data":[{"appName":"Tide Times","appLogo":"http://127.0.0.1/t.png"}]}""".toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            // The declared length must match the byte count of the body written next.
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            val api = Retrofit.Builder().baseUrl("http://127.0.0.1:${server.address.port}/")
                .addConverterFactory(GsonConverterFactory.create()).build().create(ApiInterface::class.java)
            // execute() runs the call synchronously on the test thread, so the handler has already
            // run when the asserts read asked.
            val answer = api.getServerAdsUsingAppKey("k1").execute().body()
            assertEquals("GET /app/getAds?appKey=k1", asked)
            assertEquals(listOf(AdsOfThisCategory("Tide Times", "http://127.0.0.1/t.png")), answer?.data)
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            server.stop(0)
        }
    }

    @Test
    fun adFileIsReadOrEmpty() {
        val file = File(app.applicationInfo.dataDir, AD_FILE_NAME)
        // With the file deleted, reading gives an empty string rather than failing.
        file.delete()
        assertEquals("", readeDataFromFile(app))
        file.parentFile!!.mkdirs()
        file.writeText("""{"data":[]}""")
        assertEquals("""{"data":[]}""", readeDataFromFile(app))
    }

    @Test
    fun playStoreDialogShowsTheAppAndAsks() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Writes a real image to the cache so the dialog can load its logo from a local path.
        val logo = File(app.cacheDir, "logo.png").apply { parentFile!!.mkdirs(); writeBytes(ONE_PIXEL_PNG) }
        val ad = AdsOfThisCategory("Tide Times", logo.absolutePath)
        var opened = 0
        showNavigateToPlaystoreDialog(activity, ad) { opened++ }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Tide Times", dialog.findViewById<TextView>(R.id.tvAdvAppName).text.toString())
        assertEquals("Are you sure you want to open Tide Times in the Play Store?",
            dialog.findViewById<TextView>(R.id.tvAdvDescription).text.toString())
        val ivLogo = dialog.findViewById<ImageView>(R.id.ivAdvAppLogo)
        // The logo arrives asynchronously. This polls up to 100 times with 50 ms sleeps, about 5
        // seconds in all, and idles the main looper so a posted result is applied.
        for (i in 0 until 100) {
            if (ivLogo.drawable != null) break
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertNotNull(ivLogo.drawable)
        // "No" dismisses without calling the callback; "Yes", below, dismisses and calls it
        // exactly once.
        dialog.findViewById<View>(R.id.tvNo).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(0, opened)

        showNavigateToPlaystoreDialog(activity, ad) { opened++ }
        val second = ShadowDialog.getLatestDialog()
        second.findViewById<View>(R.id.tvYes).performClick()
        assertFalse(second.isShowing)
        assertEquals(1, opened)
    }

    @Test
    fun randomSourceIsTheThreadsRandom() {
        val provider: RandomProvider = ThreadLocalRandomSource()
        // assertSame shows the provider hands back the calling thread's own ThreadLocalRandom, not
        // a new generator.
        assertSame(ThreadLocalRandom.current(), provider.createRandom())
    }

    @Test
    fun viewKeepsItsSavedStateOwner() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // The owner delegates both its lifecycle and its registry to the activity.
        val owner = object : SavedStateOwner {
            override fun getLifecycle() = activity.lifecycle
            override val savedStateRegistry = activity.savedStateRegistry
        }
        val view = View(activity)
        view.setSavedStateOwner(owner)
        assertSame(owner, view.getTag(R.id.saved_state_owner))
        // Passing null removes the tag instead of keeping the previous owner.
        view.setSavedStateOwner(null)
        assertNull(view.getTag(R.id.saved_state_owner))
    }

    private companion object {
        /**
         * Image bytes written as the dialog's logo file.
         */
        val ONE_PIXEL_PNG: ByteArray = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==")
    }
}
