/*
 * Builds a remote-friendly catalogue screen entirely in code: a header of tabs and buttons, a
 * fixed-width category column, and a poster grid filled page by page from a backend. loadMore
 * either resets the paging state or continues from loadedCount, and hands each page request to a
 * PagedSearchTask on a new thread, passing the current requestGeneration. Favourites skip the
 * network: loadFavorites merges two SharedPreferences stores, filters and sorts them, then calls
 * refreshGrid, which copies items into displayedItems for the adapter. Source lookup, search
 * dialogs, resume prompts and playback each start work on another thread or executor and report
 * progress in the status line. The companion object holds shared helpers for preference keys,
 * labels, title matching and scraping SKTonline pages.
 */
package eu.belvavo.app

import android.app.AlertDialog
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.util.LruCache
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.beltator.BeltatorUtils
import app.ui.Account
import app.ui.BitmapLruCache
import app.ui.ActionRunnable
import app.ui.AttachStateListener
import app.ui.AuthCheckTask
import app.ui.BeltatorButtonListener
import app.ui.BeltatorUiUpdater
import app.ui.BeltatorFocusListener
import app.ui.ButtonFocusListener
import app.ui.ClickDispatcher
import app.ui.ContentAdapter
import app.ui.DialogChoiceListener
import app.ui.DialogDismissCleanup
import app.ui.FastSharePlayTask
import app.ui.FavoriteAddedComparator
import app.ui.FavoriteLinkSaveListener
import app.ui.FavoriteSaveListener
import app.ui.FileOpener
import app.ui.ItemIdClickListener
import app.ui.ItemOpener
import app.ui.ListTapGestureListener
import app.ui.LongPressKeyListener
import app.ui.ManualVideo
import app.ui.MediaOpenAction
import app.ui.PagedSearchTask
import app.ui.PosterDownloadTask
import app.ui.PreferencesProvider
import app.ui.SearchTextWatcher
import app.ui.SelectorFocusListener
import app.ui.Session
import app.ui.ShowDialogTask
import app.ui.SourceFetchTask
import app.ui.StreamChooserClickListener
import app.ui.BeltatorPlayRunnable
import app.ui.FastShareFile
import app.webshare.WebshareUtils
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.text.Normalizer
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject

/**
 * The Beltator catalogue: movies, series and favourites in a poster grid with genre categories,
 * the source picker (Webshare, FastShare, SKTonline), free search, resume prompts, favourites and
 * the account dialogs. The screen is built in code; the helpers in app.ui do the work.
 */
class BeltatorActivity : AppCompatActivity() {
    /**
     * Header status line; loadMore, refreshGrid and the resolve methods overwrite its text with
     * progress messages and counts.
     */
    lateinit var status: TextView
    lateinit var accountButton: ImageButton
    lateinit var moreButton: Button
    lateinit var results: RecyclerView
    lateinit var categoriesPanel: LinearLayout
    lateinit var categoryScroll: ScrollView
    /**
     * Insertion-ordered, so the movies, series and favourites tabs keep their header order; the
     * keys are the type strings that updateTabStyles and handleKeyNavigation compare with
     * currentType.
     */
    private val tabs = LinkedHashMap<String, Button>()

    /**
     * Either "movies", "series" or "favorites"; "favorites" makes loadMore read the local stores
     * instead of the backend, and makes refreshGrid hide the more button.
     */
    @JvmField var currentType = "movies"
    @JvmField var currentQuery = ""
    /**
     * The empty string means no genre filter, which matches the first entry of GENRES.
     */
    @JvmField var selectedCategory = ""
    @JvmField var categoryNames: List<String> = GENRES
    /**
     * Pages accumulate here. displayedItems is a separate copy taken in refreshGrid, so the
     * adapter's list only changes when refreshGrid runs.
     */
    @JvmField val items = ArrayList<JSONObject>()
    @JvmField var displayedItems: List<JSONObject> = ArrayList()
    /**
     * Cleared together with items on every reset, so the ids it holds only ever belong to the
     * current query.
     */
    @JvmField val seenIds: MutableSet<Long> = HashSet()
    /**
     * loadedCount is the offset sent with the next page request. Paging stops once it reaches
     * totalCount.
     */
    @JvmField var totalCount = 0
    @JvmField var loadedCount = 0
    /**
     * Incremented on every reset and passed to each PagedSearchTask along with the page offset.
     */
    @JvmField var requestGeneration = 0
    /**
     * Set in onCreate from the screen width. handleKeyNavigation also uses it to find the first
     * and last rows of the grid.
     */
    @JvmField var columnCount = 4
    @JvmField var posterWidth = 100
    @JvmField var cardColor = Color.rgb(30, 36, 48)
    @JvmField var primaryTextColor = Color.WHITE
    @JvmField var mutedTextColor = Color.rgb(160, 170, 185)
    /**
     * These three are only set from a saved Bundle. hasRestoredState makes rebuildCategories and
     * refreshGrid post a BeltatorUiUpdater after layout.
     */
    @JvmField var restoredScrollPosition = 0
    @JvmField var restoredPosition = 0
    @JvmField var restoredItemId = 0L
    /**
     * Set before a page request and cleared on reset. While it is true, any non-reset loadMore
     * call returns at once.
     */
    @JvmField var loading = false
    /**
     * Volatile, so a write made on one thread is visible to reads on another thread without extra
     * locking.
     */
    @Volatile @JvmField var autoplayPending = false
    @Volatile @JvmField var hasFastShareSession = false
    @JvmField var categoryRestored = false
    @JvmField var hasRestoredState = false
    /**
     * Bound to the main looper. The search debounce and the long-press runnables are posted and
     * removed through it.
     */
    @JvmField val uiHandler = Handler(Looper.getMainLooper())
    @Suppress("UNCHECKED_CAST")
    @JvmField val bitmapCache = BitmapLruCache(24 * 1024, 2) as LruCache<String, Bitmap>
    // The backend: catalogue and click/all on port 8062, FastShare mapping on 8063, SKTonline resolve.
    @JvmField val baseUrl: String = System.getProperty("belvavo.backend.url", "http://localhost:8062")!!
    @JvmField val fastShareUrl: String = System.getProperty("belvavo.backend.url", "http://localhost:8063")!!
    @JvmField val resolverUrl: String = baseUrl
    /**
     * The fixed pool of three threads limits poster downloads to three at a time. onDestroy calls
     * shutdownNow, which interrupts downloads that are still running.
     */
    private val posterExecutor = Executors.newFixedThreadPool(3)
    /**
     * Holds the most recently submitted download per ImageView, so cancelPosterLoads can cancel it
     * when the view is recycled or detached.
     */
    private val posterTasks = HashMap<ImageView, Future<*>>()

    /**
     * All three stores come from PreferencesProvider with indices 0, 1 and 2. Because they are
     * lazy, each is created on first access rather than during construction.
     */
    @get:JvmName("posterFavoritesPrefs") val posterFavoritesPrefs: SharedPreferences by lazy { PreferencesProvider(this, 0).invoke() as SharedPreferences }
    @get:JvmName("fileFavoritesPrefs") val fileFavoritesPrefs: SharedPreferences by lazy { PreferencesProvider(this, 1).invoke() as SharedPreferences }
    val resumePrefs: SharedPreferences by lazy { PreferencesProvider(this, 2).invoke() as SharedPreferences }

    /**
     * The locale is applied first and the TV scaling wraps the localised context. Since this runs
     * before onCreate, resources.configuration there already reflects both.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(WebshareUtils.tvScaledContext(BeltatorUtils.applyLocale(newBase)))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the type, category and positions saved by onSaveInstanceState. hasRestoredState
        // lets later steps put the category scroll and grid position back after layout.
        if (savedInstanceState != null) {
            currentType = savedInstanceState.getString("type", currentType)
            selectedCategory = savedInstanceState.getString("category", "")
            restoredScrollPosition = savedInstanceState.getInt("categoryScroll")
            restoredPosition = savedInstanceState.getInt("position")
            restoredItemId = savedInstanceState.getLong("itemId")
            hasRestoredState = true
        }
        // A smallest width under 600 dp is treated as a small screen, which gets narrower posters
        // and a narrower category column.
        val smallScreen = resources.configuration.smallestScreenWidthDp < 600
        posterWidth = if (smallScreen) 100 else 130
        val categoryWidth = if (smallScreen) 110 else 170
        // Example: a large screen 960 dp wide gives (960 − 170 − 24) / (130 + 19) = 766 / 149 = 5
        // columns. A small screen 640 dp wide gives 506 / 119 = 4 columns. Narrow screens never
        // get fewer than 2.
        columnCount = ((resources.configuration.screenWidthDp - categoryWidth - 24) / (posterWidth + 19)).coerceAtLeast(2)

        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(Color.rgb(14, 18, 26))
        root.setPadding(dp(12), dp(8), dp(12), dp(8))
        val header = LinearLayout(this)
        header.gravity = android.view.Gravity.CENTER_VERTICAL
        // headerButton kinds route clicks through BeltatorButtonListener: 5 for back, 0 for
        // search, 4 for more and 6 for the account button.
        header.addView(headerButton("←", 5))
        for ((type, label) in listOf("movies" to localized("Filmy", "Filmy", "Filmek"),
                "series" to localized("Seriály", "Seriály", "Sorozatok"), "favorites" to localized("Obľúbené", "Oblíbené", "Kedvencek"))) {
            // tabs.size is read before the new entry is inserted, so the movies, series and
            // favourites tabs get click kinds 1, 2 and 3 and focus indices 0, 1 and 2.
            val tab = headerButton(label, tabs.size + 1)
            tab.onFocusChangeListener = BeltatorFocusListener(this, tabs.size)
            tabs[type] = tab
            header.addView(tab)
        }
        header.addView(headerButton(localized("Hľadať", "Hledat", "Keresés"), 0))
        status = TextView(this)
        status.setTextColor(mutedTextColor)
        status.setPadding(dp(12), 0, dp(12), 0)
        // Width 0 with weight 1 lets the status text take whatever room is left between the search
        // button and the account button.
        header.addView(status, LinearLayout.LayoutParams(0, -2, 1f))
        accountButton = ImageButton(this)
        accountButton.setImageResource(android.R.drawable.ic_menu_myplaces)
        accountButton.background = createRoundedBackground(cardColor, 8, null)
        // When credentials are saved, the account button's content description carries the
        // Webshare username. Otherwise it holds a localised login label.
        val saved = WebshareUtils.loadSavedCredentials(this)
        accountButton.contentDescription = if (saved != null) "Webshare: " + saved.username else localized("Prihlásenie", "Přihlášení", "Bejelentkezés")
        accountButton.setOnClickListener(BeltatorButtonListener(this, 6))
        WebshareUtils.styleButtonFocus(accountButton)
        header.addView(accountButton, LinearLayout.LayoutParams(dp(44), dp(44)))
        root.addView(header)

        val body = LinearLayout(this)
        categoryScroll = ScrollView(this)
        categoriesPanel = LinearLayout(this)
        categoriesPanel.orientation = LinearLayout.VERTICAL
        categoryScroll.addView(categoriesPanel)
        body.addView(categoryScroll, LinearLayout.LayoutParams(dp(categoryWidth), -1))
        val right = LinearLayout(this)
        right.orientation = LinearLayout.VERTICAL
        results = RecyclerView(this)
        results.layoutManager = GridLayoutManager(this, columnCount)
        results.adapter = ContentAdapter(this)
        // Height 0 with weight 1 makes the grid fill the space above the more button.
        right.addView(results, LinearLayout.LayoutParams(-1, 0, 1f))
        moreButton = headerButton(localized("Načítať ďalšie", "Načíst další", "Továbbiak betöltése"), 4)
        right.addView(moreButton, LinearLayout.LayoutParams(-1, -2))
        body.addView(right, LinearLayout.LayoutParams(0, -1, 1f))
        root.addView(body, LinearLayout.LayoutParams(-1, 0, 1f))
        setContentView(root)

        // Styles and categories are built before the first page is requested. The credential check
        // runs on its own thread, only when an account is stored.
        updateTabStyles()
        rebuildCategories()
        loadMore(true)
        val account = BeltatorUtils.loadCredentials(this)
        if (account != null) Thread(AuthCheckTask(this, account)).start()
    }

    /**
     * Saves the type, category, category scroll, first visible grid position, and the id of the
     * focused poster. When no poster has focus, focused is −1, getOrNull returns null and 0 is
     * stored.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val manager = results.layoutManager as GridLayoutManager
        val focused = results.findFocus()?.let { results.findContainingViewHolder(it) }?.bindingAdapterPosition ?: -1
        outState.putString("type", currentType)
        outState.putString("category", selectedCategory)
        outState.putInt("categoryScroll", categoryScroll.scrollY)
        outState.putInt("position", manager.findFirstVisibleItemPosition().coerceAtLeast(0))
        outState.putLong("itemId", displayedItems.getOrNull(focused)?.optLong("id") ?: 0L)
    }

    override fun onDestroy() {
        // Interrupts poster downloads before the activity goes away, so none keeps running after
        // destruction.
        posterExecutor.shutdownNow()
        super.onDestroy()
    }

    /**
     * Every header button gets the same rounded card background, focus styling, and a
     * BeltatorButtonListener distinguished only by kind.
     */
    private fun headerButton(text: String, kind: Int): Button {
        val button = Button(this)
        button.text = text
        button.isAllCaps = false
        button.setTextColor(primaryTextColor)
        button.background = createRoundedBackground(cardColor, 8, null)
        button.setOnClickListener(BeltatorButtonListener(this, kind))
        WebshareUtils.styleButtonFocus(button)
        return button
    }

    /**
     * Any app language other than "cs" or "hu" falls back to the Slovak text.
     */
    fun localized(sk: String, cs: String, hu: String): String = when (BeltatorUtils.getAppLanguage(this)) {
        "cs" -> cs
        "hu" -> hu
        else -> sk
    }

    /**
     * Adding 0.5 rounds to the nearest pixel. For example, at density 2.625, 44 dp gives 115.5 +
     * 0.5 = 116 px.
     */
    fun dp(value: Int): Int = (value * resources.displayMetrics.density + 0.5f).toInt()

    /**
     * The 2 dp stroke is drawn only when a stroke colour is given; with null the background is a
     * flat rounded fill.
     */
    fun createRoundedBackground(color: Int, radiusDp: Int, strokeColor: Int?): Drawable {
        val drawable = GradientDrawable()
        drawable.setColor(color)
        drawable.cornerRadius = dp(radiusDp).toFloat()
        if (strokeColor != null) drawable.setStroke(dp(2), strokeColor)
        return drawable
    }

    /**
     * Switching type clears the category filter and the restore flag, restyles the tabs, and
     * starts a fresh first page.
     */
    fun selectType(type: String) {
        currentType = type
        selectedCategory = ""
        categoryRestored = false
        updateTabStyles()
        rebuildCategories()
        loadMore(true)
    }

    /**
     * The selected tab is always filled red. An unselected focused tab is grey, and any focused
     * tab also gets a white outline, so focus stays visible on the selected tab.
     */
    fun updateTabStyles() {
        for ((type, tab) in tabs) {
            val color = if (type == currentType) Color.rgb(150, 0, 0) else if (tab.hasFocus()) Color.rgb(60, 70, 90) else cardColor
            tab.background = createRoundedBackground(color, 8, if (tab.hasFocus()) Color.WHITE else null)
        }
    }

    /**
     * Rebuilds the category buttons from scratch. Each one sends its own name through
     * ClickDispatcher with kind 4, and only the button matching selectedCategory is drawn red.
     */
    fun rebuildCategories() {
        categoriesPanel.removeAllViews()
        for (name in categoryNames) {
            val selected = name == selectedCategory
            val button = Button(this)
            button.text = if (name.isEmpty()) localized("Všetko", "Vše", "Összes") else name
            button.isAllCaps = false
            button.setTextColor(if (selected) Color.WHITE else mutedTextColor)
            button.background = createRoundedBackground(if (selected) Color.rgb(150, 0, 0) else cardColor, 8, null)
            button.onFocusChangeListener = ButtonFocusListener(selected, this)
            button.setOnClickListener(ClickDispatcher(this, 4, name))
            WebshareUtils.styleButtonFocus(button)
            val params = LinearLayout.LayoutParams(-1, -2)
            params.setMargins(0, 0, dp(8), dp(4))
            categoriesPanel.addView(button, params)
        }
        // Posted instead of run directly, so it runs after the new buttons have been laid out.
        if (hasRestoredState) categoryScroll.post(BeltatorUiUpdater(this, 2))
    }

    /**
     * When selectedCategory is not in categoryNames, indexOf returns −1, getChildAt returns null,
     * and the result is false.
     */
    fun focusSelectedCategory(): Boolean =
        categoriesPanel.getChildAt(categoryNames.indexOf(selectedCategory))?.requestFocus() ?: false

    /** Up from the first row goes to the current tab, down from the last row to the "more" button. */
    fun handleKeyNavigation(view: View, keyCode: Int, event: KeyEvent): Boolean {
        // Only key-down events count, and views outside a grid holder are ignored; returning false
        // leaves normal focus search in charge.
        if (event.action != KeyEvent.ACTION_DOWN) return false
        val position = results.findContainingViewHolder(view)?.bindingAdapterPosition ?: return false
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && position in 0 until columnCount) {
            return tabs[currentType]?.requestFocus() ?: false
        }
        // The check is position + columnCount ≥ size, not whether the row is last. With 4 columns
        // and 10 items, position 6 has nothing directly below it, so it also jumps to the more
        // button.
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && position + columnCount >= displayedItems.size && moreButton.visibility == View.VISIBLE) {
            return moreButton.requestFocus()
        }
        return false
    }

    /** Starts over (reset) or fetches the next page of the current type and category. */
    fun loadMore(reset: Boolean) {
        // A reset clears loading as well, so a new query starts even while an older page request
        // is still running.
        if (reset) {
            requestGeneration++
            items.clear()
            seenIds.clear()
            totalCount = 0
            loadedCount = 0
            loading = false
        }
        if (loading) return
        if (currentType == "favorites") {
            loadFavorites()
            return
        }
        // A reset always requests the first page even though totalCount is 0. A follow-up call
        // stops once every item has been loaded.
        if (!reset && loadedCount >= totalCount) return
        loading = true
        moreButton.isEnabled = false
        status.text = localized("Načítavam...", "Načítám...", "Betöltés...")
        // The task receives the current offset, generation, type, query and category as values, so
        // later changes to these fields don't alter a request already started.
        Thread(PagedSearchTask(loadedCount, requestGeneration, this, currentType, currentQuery, selectedCategory)).start()
    }

    /**
     * Appends to items without clearing them, relying on the preceding reset.
     */
    private fun loadFavorites() {
        val list = ArrayList<JSONObject>()
        // Keys starting with "added_" are skipped, and any value that is not a String or doesn't
        // parse as JSON is silently dropped.
        for ((key, value) in posterFavoritesPrefs.all) {
            if (!key.startsWith("added_") && value is String) runCatching { JSONObject(value) }.getOrNull()?.let { list.add(it) }
        }
        for (value in fileFavoritesPrefs.all.values) {
            if (value is String) runCatching { JSONObject(value) }.getOrNull()?.let { list.add(it) }
        }
        @Suppress("UNCHECKED_CAST")
        val sorted = list.filter { matchesGenre(selectedCategory, it) }.sortedWith(FavoriteAddedComparator(1, this) as Comparator<JSONObject>)
        items.addAll(sorted)
        totalCount = items.size
        // Setting loadedCount equal to totalCount makes later non-reset paging stop and keeps the
        // more button hidden.
        loadedCount = items.size
        refreshGrid(false)
    }

    /** Shows the loaded items; a first batch (not appended) also restores the saved position once. */
    fun refreshGrid(appended: Boolean) {
        displayedItems = ArrayList(items)
        results.adapter?.notifyDataSetChanged()
        // Example: 40 items loaded of 120 shows the loaded label followed by "40 / 120"; once
        // everything is loaded, only "120" appears.
        status.text = if (items.isEmpty()) localized("Nič sa nenašlo", "Nic nenalezeno", "Nincs találat")
            else localized("Načítané: ", "Načteno: ", "Betöltve: ") + items.size + (if (loadedCount < totalCount) " / $totalCount" else "")
        moreButton.visibility = if (currentType != "favorites" && loadedCount < totalCount) View.VISIBLE else View.GONE
        // The position is only restored on a fresh batch, never when a page is appended.
        if (!appended && hasRestoredState) results.post(BeltatorUiUpdater(this, 3))
    }

    /** GET of a backend path; throws on any status but 200. */
    fun fetchJson(path: String): JSONObject {
        // Relative to baseUrl. It blocks, so it must not run on the main thread, where Android
        // forbids network access.
        val connection = URL(baseUrl + path).openConnection() as HttpURLConnection
        connection.connectTimeout = 7000
        connection.readTimeout = 30000
        try {
            if (connection.responseCode != HttpURLConnection.HTTP_OK) throw Exception("BELTATOR 8062 HTTP ${connection.responseCode}")
            return JSONObject(connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() })
        } finally {
            connection.disconnect()
        }
    }

    fun loadPoster(imageView: ImageView, url: String) {
        val cached = bitmapCache.get(url)
        if (cached != null) {
            imageView.setImageBitmap(cached)
            return
        }
        // The decode size is posterWidth dp wide and 1.4 times that high, for example 100 × 140 dp
        // on small screens.
        posterTasks[imageView] = posterExecutor.submit(PosterDownloadTask(url, dp(posterWidth), dp((posterWidth * 1.4).toInt()), this, imageView))
    }

    /** Asks the backend for the title's files and then offers Webshare, FastShare and SKTonline. */
    fun loadFromArray(title: String, files: JSONArray?, imdb: String, season: Int, episode: Int, year: Int) {
        // Any existing " — S" suffix is cut off before the new one is added. For example, "Show —
        // S01E01" with season 2 and episode 3 becomes "Show — S02E03". With season and episode
        // both 0, the title is used unchanged.
        val name = if (season > 0 || episode > 0) title.substringBefore(" — S") + " — S%02dE%02d".format(season, episode) else title
        status.text = localized("Hľadám zdroje...", "Hledám zdroje...", "Források keresése...")
        Thread(SourceFetchTask(season, episode, year, this, name, imdb, files ?: JSONArray())).start()
    }

    /** Free search: pick a provider, then search it. */
    fun showSourcePicker(query: String) {
        // The chosen index maps back to the provider name, which becomes the dialog title.
        val providers = arrayOf("Webshare", "FastShare", "SKTonline")
        WebshareUtils.showStyledDialog(AlertDialog.Builder(this).setTitle(localized("Hľadať na", "Hledat na", "Keresés itt"))
            .setItems(providers) { _, which -> showSearchDialog(providers[which], query) }
            .setNegativeButton(getString(R.string.ui_close), null))
    }

    @Suppress("UNCHECKED_CAST")
    fun showSearchDialog(provider: String, query: String) {
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.setPadding(dp(16), dp(8), dp(16), 0)
        val input = EditText(this)
        input.setSingleLine(true)
        input.hint = localized("Názov filmu alebo seriálu", "Název filmu nebo seriálu", "Film vagy sorozat címe")
        WebshareUtils.styleButtonFocus(input)
        val countView = TextView(this)
        val list = ListView(this)
        val labels = ArrayList<String>()
        val found = ArrayList<Any>()
        val adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, labels)
        list.adapter = adapter
        val focused = GradientDrawable()
        focused.setColor(Color.rgb(150, 0, 0))
        focused.cornerRadius = dp(10).toFloat()
        list.onFocusChangeListener = SelectorFocusListener(list, focused, ColorDrawable(0))
        layout.addView(input)
        layout.addView(countView)
        layout.addView(list, LinearLayout.LayoutParams(-1, (resources.displayMetrics.heightPixels * 0.5f).toInt()))
        val dialog = AlertDialog.Builder(this).setTitle(provider).setView(layout)
            .setNegativeButton(getString(R.string.ui_close), null).create()
        val version = Ref.IntRef()
        val pending = Ref.ObjectRef<Runnable?>()
        val executor = Executors.newSingleThreadExecutor()
        // Only Webshare searches get the saved session; other providers receive null.
        val session = if (provider == "Webshare") WebshareUtils.loadSavedCredentials(this) else null
        input.addTextChangedListener(SearchTextWatcher(version, pending, found, labels, adapter, countView, this, provider, uiHandler, executor, session, dialog))
        list.setOnItemClickListener(StreamChooserClickListener(found, this, countView, dialog))
        setupRemoteNavigation(list, ItemOpener(found, this, 2) as (Int) -> Boolean)
        dialog.setOnDismissListener(DialogDismissCleanup(version, pending, executor, uiHandler))
        dialog.show()
        WebshareUtils.styleDialogButtons(dialog)
        // Set after the watcher is attached and the dialog is shown, so a prefilled query starts a
        // search straight away.
        input.setText(query)
    }

    /** OK held 3 s on a row, or a double tap, runs onLongPress(position); a short OK clicks the row. */
    fun setupRemoteNavigation(list: ListView, onLongPress: (Int) -> Boolean) {
        // The active and handled flags and the position live in Ref holders, so the key listener,
        // the attach listener and the long-press runnable all see the same values.
        val active = Ref.BooleanRef()
        val handled = Ref.BooleanRef()
        val position = Ref.IntRef()
        val longPress = ActionRunnable(active, list, position, handled, onLongPress)
        list.setOnKeyListener(LongPressKeyListener(active, uiHandler, longPress, handled, position, list))
        list.addOnAttachStateChangeListener(AttachStateListener(active, uiHandler, longPress))
        val detector = GestureDetector(this, ListTapGestureListener(list, onLongPress))
        list.setOnTouchListener { _, event -> detector.onTouchEvent(event) }
    }

    /** Offers to continue from the position the player saved (10 s or more), else starts at 0. */
    fun offerResume(title: String, provider: String, ident: String, start: (Long) -> Unit) {
        // The key combines the provider and ident, and the value is a position in milliseconds.
        val position = getSharedPreferences("beltator_resume_v1", 0).getLong("part_${provider}_$ident", 0L)
        if (position < 10000) {
            start(0L)
            return
        }
        // Example: 754000 ms gives 754000 / 60000 = 12 minutes and 754 % 60 = 34 seconds, shown as
        // "12:34".
        val time = "${position / 60000}:" + (position / 1000 % 60).toString().padStart(2, '0')
        WebshareUtils.showStyledDialog(AlertDialog.Builder(this).setTitle(title).setMessage(getString(R.string.ui_resume, time))
            .setPositiveButton(getString(R.string.ui_continue), ItemIdClickListener(start, position))
            .setNegativeButton(getString(R.string.ui_from_start), DialogChoiceListener(start, 1)))
    }

    /**
     * The status line is updated first; playback itself is handed to a BeltatorPlayRunnable on a
     * new thread.
     */
    fun resolveWebshare(ident: String, title: String, session: Session, fullTitle: String, startMs: Long) {
        status.text = localized("Webshare: získavam odkaz...", "Webshare: získávám odkaz...", "Webshare: hivatkozás lekérése...")
        Thread(BeltatorPlayRunnable(ident, session, this, title, fullTitle, startMs)).start()
    }

    fun resolveFastShare(file: FastShareFile, account: Account, startMs: Long, title: String) {
        status.text = localized("FastShare: overujem účet...", "FastShare: ověřuji účet...", "FastShare: fiók ellenőrzése...")
        Thread(FastSharePlayTask(account, this, file, title, startMs)).start()
    }

    /** The direct video address of an SKTonline video page; other addresses are returned as they are. */
    fun resolveVideoSource(url: String): String {
        // Blocks on a network fetch for SKTonline pages, so callers must be off the main thread.
        // Only the first <source src="…"> on the page is returned.
        if (!isSktorrentVideoUrl(url)) return url
        val page = fetchText(url)
        return Regex("<source[^>]+src=\"([^\"]+)\"").find(page)?.groupValues?.get(1)
            ?: throw IllegalStateException(localized("Video sa nenašlo", "Video nenalezeno", "A videó nem található"))
    }

    /** Plays a stored file favourite. */
    @Suppress("UNCHECKED_CAST")
    fun openItem(provider: String, id: String, title: String, url: String, origin: String) {
        // Goes through offerResume, so a saved position of 10 s or more triggers the resume prompt
        // first.
        offerResume(title, provider, id, FileOpener(provider, this, id, title, url) as (Long) -> Unit)
    }

    fun playStoredItem(item: JSONObject) {
        MediaOpenAction(this, item.optString("provider"), item, item.optString("name")).invoke()
    }

    fun showFileMenu(provider: String, ident: String, title: String, url: String, type: String) {
        // The menu offers removal when the key already exists in the file favourites store, and
        // otherwise offers adding.
        val key = prefKey(provider, ident)
        val removal = fileFavoritesPrefs.contains(key)
        WebshareUtils.showStyledDialog(AlertDialog.Builder(this).setTitle(title)
            .setItems(arrayOf(getString(if (removal) R.string.ui_remove_favorite else R.string.ui_add_favorite)),
                FavoriteLinkSaveListener(this, removal, key, provider, url, ident, title, type))
            .setNegativeButton(getString(R.string.ui_close), null))
    }

    fun showFavoriteMenu(type: String, item: JSONObject) {
        // The key joins the type and numeric id, for example "movies_42", so the same id under
        // movies and series gives two separate favourites.
        val key = type + "_" + item.optLong("id")
        val removal = posterFavoritesPrefs.contains(key)
        WebshareUtils.showStyledDialog(AlertDialog.Builder(this).setTitle(item.optString("title"))
            .setItems(arrayOf(getString(if (removal) R.string.ui_remove_favorite else R.string.ui_add_favorite)),
                FavoriteSaveListener(this, removal, key, item, type))
            .setNegativeButton(getString(R.string.ui_close), null))
    }

    companion object {
        /** Genre categories; "" is every genre. */
        @JvmField val GENRES = listOf("", "Akčný", "Animovaný", "Dobrodružný", "Dokumentárny", "Dráma", "Fantasy", "Horor",
            "Komédia", "Krimi", "Rodinný", "Romantický", "Sci-Fi", "Thriller")
        /** SKTonline, the video site searched and resolved by page. */
        val SKTORRENT_URL: String get() = System.getProperty("belvavo.sktorrent.url", "https://online.sktorrent.eu")!!

        /**
         * Bits of mask zero out parts: 8 clears the season, 16 the episode and 32 the year. For
         * example, mask 24 passes season 0 and episode 0 with the year kept.
         */
        @JvmStatic
        fun loadWithDefaults(activity: BeltatorActivity, title: String, files: JSONArray?, imdb: String, season: Int, episode: Int, year: Int, mask: Int) =
            activity.loadFromArray(title, files, imdb, if (mask and 8 != 0) 0 else season, if (mask and 16 != 0) 0 else episode, if (mask and 32 != 0) 0 else year)

        /** The key of a title's last played file in the resume prefs; every episode of a series shares it. */
        @JvmStatic
        fun favoriteKey(title: String): String = "title_" + normalizeTitle(title)

        @JvmStatic
        fun prefKey(provider: String, ident: String): String = provider + "_" + ident

        /**
         * The URL is stored under both "url" and "directUrl", and "added" holds the save time in
         * milliseconds.
         */
        @JvmStatic
        fun buildFavoriteJson(provider: String, id: String, title: String, url: String, origin: String): JSONObject =
            JSONObject().put("_favorite_file", true).put("provider", provider).put("id", id).put("name", title).put("url", url)
                .put("directUrl", url).put("added", System.currentTimeMillis()).put("_favorite_origin", origin)

        /**
         * Example: 2147483648 bytes gives "name  2.00 GB". Locale.ROOT keeps a dot as the decimal
         * separator, and a size of 0 or less shows just the name.
         */
        @JvmStatic
        fun buildSourceLabel(size: Long, name: String): String =
            if (size <= 0) name else name + "  " + String.format(Locale.ROOT, "%.2f GB", size / 1073741824.0)

        @JvmStatic
        fun cancelPosterLoads(activity: BeltatorActivity, view: View) {
            // Walks the whole view tree, cancelling and forgetting the download of every ImageView
            // it finds.
            if (view is ImageView) activity.posterTasks.remove(view)?.cancel(true)
            if (view is ViewGroup) for (i in 0 until view.childCount) cancelPosterLoads(activity, view.getChildAt(i))
        }

        /**
         * Example: "Amélie: Part-2" is lowercased, split by NFD into base letters and accents,
         * stripped of the accents, and has each run of other characters turned into a space,
         * giving "amelie part 2".
         */
        @JvmStatic
        fun normalizeTitle(title: String): String = Normalizer.normalize(title.lowercase(Locale.ROOT), Normalizer.Form.NFD)
            .replace(Regex("\\p{M}+"), "").replace(Regex("[^a-z0-9]+"), " ").trim()

        /** null when a word of the query is missing from the name; lower is a better match. */
        @JvmStatic
        fun matchScore(name: String, query: String): Int? {
            val normalizedName = normalizeTitle(name)
            val normalizedQuery = normalizeTitle(query)
            // Words are matched as substrings, not whole words, so "mat" matches a name containing
            // "matrix".
            if (normalizedQuery.split(' ').any { it !in normalizedName }) return null
            // Example: for "The Matrix Reloaded", the query "matrix" scores 1, "the matrix" scores
            // 0, and "reloaded matrix" scores 2. An empty query normalises to "" and scores 0.
            return when {
                normalizedName.startsWith(normalizedQuery) -> 0
                normalizedName.contains(normalizedQuery) -> 1
                else -> 2
            }
        }

        @JvmStatic
        fun matchesGenre(filter: String, item: JSONObject): Boolean {
            if (filter.isEmpty()) return true
            val genres = item.optJSONArray("genres") ?: return false
            // Genre names are compared ignoring case. Once a filter is set, items without a genres
            // array are excluded.
            return (0 until genres.length()).any { genres.optString(it).equals(filter, ignoreCase = true) }
        }

        @JvmStatic
        fun isSktorrentVideoUrl(url: String): Boolean = url.startsWith("$SKTORRENT_URL/video/")

        /** Video pages whose link text matches the query, from SKTonline's search page. */
        @JvmStatic
        fun searchSktorrent(query: String): List<ManualVideo> {
            // Blocking network call. The query is URL-encoded as UTF-8 before being appended.
            val page = fetchText(SKTORRENT_URL + "/search/videos?search_query=" + URLEncoder.encode(query, "UTF-8"))
            val found = LinkedHashMap<String, ManualVideo>()
            for (match in Regex("href=\"(/video/(\\d+)/[^\"]*)\"[^>]*>([^<]+)</a>").findAll(page)) {
                val (path, id, text) = match.destructured
                val title = Html.fromHtml(text, 0).toString().trim()
                // The map is keyed by numeric video id, so only the first link per id is kept, in
                // page order. Entities in the link text are decoded, and entries with empty titles
                // are skipped.
                if (title.isNotEmpty() && id !in found) found[id] = ManualVideo(id, title, SKTORRENT_URL + path)
            }
            return ArrayList(found.values)
        }

        /**
         * Uses longer connect and shorter read timeouts than fetchJson, sends a browser-style
         * User-Agent, and throws on any status but 200.
         */
        private fun fetchText(url: String): String {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = 10000
            connection.readTimeout = 20000
            connection.setRequestProperty("User-Agent", "Mozilla/5.0")
            try {
                if (connection.responseCode != HttpURLConnection.HTTP_OK) throw IllegalStateException("HTTP ${connection.responseCode}")
                return connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
            } finally {
                connection.disconnect()
            }
        }

        @JvmStatic
        fun onSearchQueryChanged(version: Ref.IntRef, pending: Ref.ObjectRef<Runnable?>, results: ArrayList<Any>, labels: ArrayList<String>,
                                 adapter: ArrayAdapter<String>, countView: TextView, activity: BeltatorActivity, provider: String,
                                 handler: Handler, executor: ExecutorService, session: Session?, dialog: AlertDialog, query: String) {
            // Each keystroke increments the shared counter and removes any search still waiting to
            // run. The task receives both the new value and the counter itself.
            version.element++
            pending.element?.let { handler.removeCallbacks(it) }
            // Results are cleared immediately on every change, so stale matches never sit under a
            // new query.
            results.clear()
            labels.clear()
            adapter.notifyDataSetChanged()
            // Queries shorter than two characters only clear the count and start no search.
            if (query.length < 2) {
                countView.text = ""
                return
            }
            countView.text = activity.localized("Hľadám...", "Hledám...", "Keresés...")
            val task = ShowDialogTask(executor, provider, session, activity, query, version.element, version, dialog, results, labels, adapter, countView)
            pending.element = task
            // The 400 ms delay debounces typing: only a query left unchanged for that long reaches
            // the executor.
            handler.postDelayed(task, 400L)
        }
    }
}
