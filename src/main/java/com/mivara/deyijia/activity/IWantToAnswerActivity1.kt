/*
 * Lets the user compose a question with text, up to App.maxSelectCount photos and at most three
 * tags, then uploads the photos and posts the question. In onCreate it sizes the photo grid, fills
 * it from any "imgList" intent extra and asks the server for the tag list, which fills the
 * TagListView and stringIntegerMap. Photos are added or reviewed through other activities whose
 * results come back in onActivityResult and rebuild photoDataList through initData and
 * gridPhotoData. Sending calls ImageCompressor.uploadImages when there are photos; its callback
 * collects each returned url into urlList and then calls uploadRec. With no photos, uploadRec is
 * called directly to post the content, title, image urls and selected tag ids.
 */
package com.mivara.deyijia.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.mivara.deyijia.App
import com.mivara.deyijia.R
import com.mivara.deyijia.base.BaseActivity
import com.mivara.deyijia.base.BaseApplication
import com.mivara.deyijia.data.DefData
import com.mivara.deyijia.data.ErrorData
import com.mivara.deyijia.data.PhotoChooseData
import com.mivara.deyijia.data.out.DataPhoto
import com.mivara.deyijia.util.DataUtil
import com.mivara.deyijia.util.ImageLoader2
import com.mivara.deyijia.util.ImageCompressor
import com.mivara.deyijia.widget.ConfirmDialog
import com.mivara.deyijia.widget.LoadingDialog
import com.mivara.deyijia.widget.MessageToast
import com.mivara.deyijia.widget.TagListView
import com.mivara.deyijia.widget.TagViewLite
import com.mivara.deyijia.manager.ActivityStack
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lidroid.xutils.http.RequestParams
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.lang.reflect.Type
import java.util.ArrayList
import java.util.HashMap

import com.lidroid.xutils.exception.HttpException
import com.lidroid.xutils.http.ResponseInfo
import com.lidroid.xutils.http.callback.RequestCallBack
import com.lidroid.xutils.http.client.HttpRequest
/**
 * Serves as its own click, confirm-dialog and tag-click listener; the tag-click and cancel
 * callbacks are left empty.
 */
class IWantToAnswerActivity1 : BaseActivity(), View.OnClickListener, ConfirmDialog.ConfirmListener,
    TagViewLite.OnTagClickListener {
    private var titleView: TextView? = null
    /**
     * Side length in pixels of one square grid cell, set in onCreate before the grid is first
     * drawn.
     */
    private var itemSize = 0
    private var marginRight = 0
    private var marginBottom = 0
    private var exitDialog: ConfirmDialog? = null
    private var uploadingDialog: LoadingDialog? = null
    /**
     * Stays null until send is tapped, which sets it to a fresh list; the upload callback appends
     * one url per uploaded photo, and uploadRec reads it to build the images[i] fields.
     */
    private var urlList: ArrayList<String>? = null
    /**
     * Comes from the "title" intent extra and is posted unchanged as the "title" field.
     */
    private var titleContent: String? = null

    /**
     * View ids for the nine grid cells, where cell i gets trendsIds[i]. This is what lets later
     * cells be placed relative to earlier ones, and it also means the grid can hold no more than
     * nine cells.
     */
    private val trendsIds = intArrayOf(
        R.id.trends_id0,
        R.id.trends_id1,
        R.id.trends_id2,
        R.id.trends_id3,
        R.id.trends_id4,
        R.id.trends_id5,
        R.id.trends_id6,
        R.id.trends_id7,
        R.id.trends_id8
    )
    /**
     * The single "add photo" cell. gridPhotoData appends this same instance to the end of
     * photoDataList, and initData and getPhotoList remove it by reference.
     */
    private var addItem = PhotoChooseData("add_icon")
    /**
     * The photos currently shown, plus addItem at the end whenever there is room for more.
     */
    private val photoDataList = ArrayList<PhotoChooseData>()
    /**
     * Maps each tag title to its id. Both are strings despite the name. It is filled from the tag
     * response and read in uploadRec.
     */
    private val stringIntegerMap: HashMap<String, String> = HashMap()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_want_answer)
        // Fits four cells in the screen width after reserving 63dp for margins and padding. For
        // example, a 1080px screen at density 3 reserves 189px, giving (1080 − 189) / 4 = 222.75,
        // which truncates to 222px.
        itemSize =
            ((App.screenWidth - TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 63f, resources.displayMetrics
            )) / 4).toInt()
        marginRight = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            10f, resources.displayMetrics
        ).toInt()
        marginBottom = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            6f, resources.displayMetrics
        ).toInt()
        // Sizes and margins must be set before initData, because initData draws the grid with them
        // right away.
        initView()
        initData(false, null)
        loadData()
    }

    fun initView() {
        // Sets the header text and shows the back and send buttons, routing both of their clicks
        // to onClick.
        titleContent = this.getIntent().getStringExtra("title")
        titleView = findViewById<TextView>(R.id.title)
        titleView!!.text = "我要提问"
        titleView!!.setVisibility(View.VISIBLE)
        findViewById<ImageButton>(R.id.back).setVisibility(View.VISIBLE)
        findViewById<TextView>(R.id.send).setVisibility(View.VISIBLE)
        findViewById<TextView>(R.id.send).setText("发表")
        findViewById<TextView>(R.id.send).setOnClickListener(this)
        findViewById<ImageButton>(R.id.back).setOnClickListener(this)
    }

    /**
     * Fetches the tag list with an empty POST. parseResponse turns the body into a list and fills
     * stringIntegerMap, and onResult then adds one tag view per title.
     */
    fun loadData() {
        val params = RequestParams()

        BaseApplication.httpUtils.send(
            this,
            HttpRequest.HttpMethod.POST,
            "https://api.example/apiv1/ask-tags/listforapp",
            params,
            object : RequestCallBack<String>() {
                // Unknown-host and timeout messages, or a null message, show the generic
                // connection error. Any other failure tries to read the server's ErrorData from
                // the response body and show its message, falling back to the JSON-error string if
                // that parse throws.
                override fun onFailure(exception: HttpException, errorMessage: String?) {
                    if (errorMessage != null && !errorMessage.contains("java.net.UnknownHostException") && !errorMessage.contains(
                            "timed out"
                        )
                    ) {
                        val gson = Gson()
                        val type: Type = object : TypeToken<ErrorData?>() {}.type
                        try {
                            val jsonObject = gson.fromJson<Any>(exception.getResult(), type)
                            val error = jsonObject as ErrorData
                            val content = error.error.getMessage()
                            MessageToast(this@IWantToAnswerActivity1, content, Toast.LENGTH_SHORT)
                        } catch (e1: Exception) {
                            e1.printStackTrace()
                            MessageToast(
                                this@IWantToAnswerActivity1,
                                resources.getString(R.string.failed_service_json_error),
                                Toast.LENGTH_SHORT
                            )
                        }
                    } else {
                        MessageToast(
                            this@IWantToAnswerActivity1,
                            resources.getString(R.string.failed_service_connect),
                            Toast.LENGTH_SHORT
                        )
                    }
                }

                // Parses the tag list and fills the title-to-id map
                override fun parseResponse(httpResult: ResponseInfo<String>?): Any? {
                    // Stays null when parsing fails or the response is null, and onResult then adds no
                    // tags.
                    var data: ArrayList<DefData>? = null
                    val type: Type = object : TypeToken<DefData?>() {}.type
                    try {
                        // Any parse failure, including a null data list, is caught below, so the
                        // method then returns whatever was assigned to data before the failure.
                        val response = DataUtil.fromJson<Any>(httpResult!!.result, type) as DefData?
                        if (response != null) {
                            data = response.getData()
                            for (i in 0 until data!!.size) {
                                // The "全部" entry is left out of the map, and onResult skips it as well,
                                // so it is never offered or sent as a tag.
                                if (data[i].getTitle() != "全部") {
                                    stringIntegerMap[data[i].getTitle()] = data[i].getId()
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return data
                }

                // Receives the list that parseResponse returned. A null list leaves the tag area
                // empty and skips setting the selection limit.
                override fun onResult(data: Any?) {
                    if (data != null) {
                        val tags = data as ArrayList<DefData>
                        for (i in tags.indices) {
                            if (tags[i].getTitle() != "全部") {
                                findViewById<TagListView>(R.id.tags_list).addTagInternal(
                                    tags[i].getTitle(),
                                    false,
                                    false,
                                    this@IWantToAnswerActivity1,
                                    R.layout.item_tag_account,
                                    -1,
                                    -1,
                                    true
                                );
                            }
                        }

                        // Limits the user to choosing three tags.
                        findViewById<TagListView>(R.id.tags_list).setMaxSelected(3)
                    }
                }
            })
    }

    /**
     * Plays the slide-out animation after the activity finishes, so every exit path shares it.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right)
    }

    /**
     * Request 9 comes from the photo picker started in onAddPhotoClick, and request 15 comes from
     * the preview started in onPhotoClick. Any other request code is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // Picker results are appended to the current photos, because isClean is false.
            9 -> if (data != null) {
                val urlDatas =
                    data.getSerializableExtra("imgList") as ArrayList<PhotoChooseData>
                initData(false, urlDatas)
            }
            // The preview only counts when it returns result code 3 with data. Its list replaces
            // the current photos entirely.
            15 ->                 //从预览返回 更新九宫格
                if (resultCode == 3 && data != null) {
                    val urlDatas =
                        data.getSerializableExtra("imgList") as ArrayList<PhotoChooseData>
                    initData(true, urlDatas)
                }
        }
    }

    /**
     * Rebuilds photoDataList and redraws the grid. When isClean is true, the list is cleared
     * first. When datas is null, the list is taken from the launching intent's "imgList" extra. If
     * no list is available at all, the photos are cleared on the non-clean path.
     */
    private fun initData(isClean: Boolean, datas: ArrayList<PhotoChooseData>?) {
        var urlDatas = datas
        if (isClean) {
            photoDataList.clear()
        }
        if (urlDatas == null) {
            urlDatas =
                intent.getSerializableExtra("imgList") as ArrayList<PhotoChooseData>?
        }
        if (urlDatas != null) {
            // Removes the add cell before appending, so it never ends up in the middle of the
            // list. gridPhotoData adds it back at the end.
            photoDataList.remove(addItem)
            photoDataList.addAll(urlDatas)
        } else {
            if (!isClean) {
                photoDataList.clear()
            }
        }
        gridPhotoData(photoDataList)
    }

    /**
     * Closes without asking only when the text box is empty and urlList already holds uploaded
     * urls, which are then cleared. In every other case it shows the exit confirmation, and
     * confirming it in onConfirm finishes the activity.
     */
    private fun closed() {
        hideKeyboard()
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.etContent).text) && urlList != null && urlList!!.size != 0) {
            urlList!!.clear()
            finish()
        } else {
            // The dialog is created once and reused on later back presses.
            if (exitDialog == null) {
                exitDialog = ConfirmDialog(this, R.style.Dialog, this)
            }
            exitDialog!!.show()
        }
    }

    /**
     * Sends back presses through the same confirmation logic as closed.
     */
    public override fun onBackPressed() {
        closed()
    }

    /**
     * Posts the question once any photos are uploaded. It reuses the loading dialog that the photo
     * upload may already be showing and only changes its text.
     */
    private fun uploadRec() {
        if (uploadingDialog == null) {
            uploadingDialog =
                LoadingDialog(this, R.style.Dialog)
        }
        if (!uploadingDialog!!.isShowing) {
            uploadingDialog!!.show()
        }
        uploadingDialog!!.setState("正在创建动态…")
        val params = RequestParams()
        params.addBodyParameter("uid", App.userManager.getUid())
        params.addBodyParameter("roleid", App.userManager.getRoleId())
        params.addBodyParameter("union_id", App.userManager.getUnionId())
        params.addBodyParameter("content", findViewById<EditText>(R.id.etContent).text.toString())
        params.addBodyParameter("title", titleContent)

        // Each url is sent as images[0], images[1] and so on. When there are no urls,
        // must_have_image is sent as "0" instead.
        if (urlList != null) {
            if (urlList!!.size > 0) {
                for (i in urlList!!.indices) {
                    params.addBodyParameter("images[$i]", urlList!![i])
                }
            } else {
                params.addBodyParameter("must_have_image", "0")
            }
        } else {
            params.addBodyParameter("must_have_image", "0")
        }
        // Only the selected tags are sent, keyed by their position in the list
        val tagList = findViewById<TagListView>(R.id.tags_list)
        for (i in 0 until tagList.getTagCount()) {
            val tagView = tagList.getTitleAt(i)
            if (tagList.isTagSelected(tagView)) {
                val title: String? = tagList.getTitleAt(i) as String?
                params.addBodyParameter("tags[$i]", stringIntegerMap[title])
            }
        }

        // On success, the body is expected to be a JSON array whose first element is the new
        // question's id.
        BaseApplication.httpUtils.send(
            this,
            HttpRequest.HttpMethod.POST,
            "https://api.example/apiv1/ask-and-answer/create",
            params,
            object : RequestCallBack<String>() {
                override fun onFailure(exception: HttpException, errorMessage: String?) {
                    uploadingDialog!!.dismiss()
                    if (errorMessage != null && !errorMessage.contains("java.net.UnknownHostException") && !errorMessage.contains(
                            "timed out"
                        )
                    ) {
                        val gson = Gson()
                        val type: Type = object : TypeToken<ErrorData?>() {}.type
                        try {
                            val jsonObject = gson.fromJson<Any>(exception.getResult(), type)
                            val error = jsonObject as ErrorData
                            val content = error.error.getMessage()
                            MessageToast(this@IWantToAnswerActivity1, content, Toast.LENGTH_LONG)
                        } catch (e1: Exception) {
                            e1.printStackTrace()
                            MessageToast(
                                this@IWantToAnswerActivity1,
                                resources.getString(R.string.failed_service_json_error),
                                Toast.LENGTH_LONG
                            )
                        }
                    } else {
                        MessageToast(
                            this@IWantToAnswerActivity1,
                            resources.getString(R.string.failed_service_connect),
                            Toast.LENGTH_LONG
                        )
                    }
                }

                override fun onSuccess(data: ResponseInfo<String>?) {
                    uploadingDialog!!.dismiss()
                    // Reads the first element of the JSON array as text. It is passed to
                    // AnswerActivity as the "id" extra.
                    val str = JSONArray(data!!.result)[0].toString()
                    // A positive number counts as success. Any other value is shown to the user as
                    // the raw response text.
                    if (Integer.parseInt(str) > 0) {
                        MessageToast(
                            this@IWantToAnswerActivity1,
                            getString(R.string.update_rec_success),
                            Toast.LENGTH_LONG
                        )
                        // Marks the answer list for refresh, then closes every
                        // IWantToAnswerActivity on the activity stack and this screen, before
                        // opening the new question in AnswerActivity.
                        setResult(Activity.RESULT_OK)
                        App.userManager.setAnswerNeedRefresh(true)
                        ActivityStack.getInstance()
                            .finishActivitiesByClass(IWantToAnswerActivity::class.java)
                        finish()
                        val intent =
                            Intent(
                                this@IWantToAnswerActivity1,
                                AnswerActivity::class.java
                            )
                        intent.putExtra("id", str)
                        startActivity(intent)
                        overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani)
                    } else {
                        MessageToast(this@IWantToAnswerActivity1, data.result, Toast.LENGTH_LONG)
                    }
                }
            })
    }

    /**
     * Called when the exit dialog is confirmed. The caller receives RESULT_CANCELED.
     */
    override fun onConfirm(tag: Any?) {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    override fun onCancel() {

    }

    override fun onTagClick(v: View?, text: String?, is_remove_or_add: Boolean) {

    }

    /**
     * Returns a copy of the list without the add cell, so the picker and preview only receive real
     * photos.
     */
    fun getPhotoList(urlDatas: ArrayList<PhotoChooseData>): ArrayList<PhotoChooseData> {
        val photoChooseDatas = ArrayList<PhotoChooseData>()
        photoChooseDatas.addAll(urlDatas)
        photoChooseDatas.remove(addItem)
        return photoChooseDatas
    }

    /**
     * Adds addItem to urlDatas, which is photoDataList itself, when fewer than App.maxSelectCount
     * items are present. It then lays out one ImageView per item in rows of four.
     */
    private fun gridPhotoData(urlDatas: ArrayList<PhotoChooseData>) {
        var hasAddImg = false
        if (urlDatas.size < App.maxSelectCount) {
            urlDatas.add(addItem)
            hasAddImg = true
        }
        // Clears the old cells first, because every rebuild inflates all of the views again.
        findViewById<RelativeLayout>(R.id.rl_add_photo).removeAllViews()
        for (i in urlDatas.indices) {
            val rlView =
                RelativeLayout.LayoutParams(itemSize, itemSize)
            val view = LayoutInflater.from(this).inflate(R.layout.issue_topic_image, null) as ImageView
            view.layoutParams = rlView
            view.id = trendsIds[i]
            rlView.setMargins(0, 0, marginRight, marginBottom)
            // Cells 1 to 3 of each row sit to the right of the previous cell, aligned to its top.
            // Cell 4 goes below cell 0, and cell 8 goes below cell 4. For example, cell 6 is
            // placed to the right of trendsIds[5], and cell 0 needs no rule at all.
            when (i % 4) {
                0 -> if (i == 4) {
                    rlView.addRule(RelativeLayout.BELOW, trendsIds[0])
                } else if (i == 8) {
                    rlView.addRule(RelativeLayout.BELOW, trendsIds[4])
                }
                1, 2, 3 -> {
                    rlView.addRule(RelativeLayout.ALIGN_TOP, trendsIds[i - 1])
                    rlView.addRule(RelativeLayout.RIGHT_OF, trendsIds[i - 1])
                }
            }
            findViewById<RelativeLayout>(R.id.rl_add_photo).addView(view)
            // Only the last cell, and only when addItem was appended, becomes the add button. All
            // other cells show their photo and open the preview.
            if (i == urlDatas.size - 1 && hasAddImg) {
                view.setImageResource(R.drawable.publish_add_bg)
                view.setOnClickListener {
                    onAddPhotoClick(
                        urlDatas,
                        i,
                        this@IWantToAnswerActivity1,
                        it
                    )
                }
            } else {
                val photoData = urlDatas[i]
                view.setOnClickListener {
                    onPhotoClick(
                        this@IWantToAnswerActivity1,
                        urlDatas,
                        i,
                        it
                    )
                }

                ImageLoader2.displayImage(
                    view,
                    photoData.filePath.toString(),
                    itemSize,
                    true
                )
            }
        }
    }

    /**
     * Opens the preview at the tapped position. It passes the photo list without the add cell and
     * the maximum count, and asks for request code 15.
     */
    private fun onPhotoClick(
        activity: IWantToAnswerActivity1,
        urlDatas: ArrayList<PhotoChooseData>,
        position: Int,
        view: View
    ) {
        val intent =
            Intent(activity, PreViewActivity::class.java)
        val dataPhoto = DataPhoto()
        dataPhoto.setMaxPhotoNum(App.maxSelectCount)
        dataPhoto.setImageLists(activity.getPhotoList(urlDatas))
        dataPhoto.setPosition(position)
        intent.putExtra("DataPhotoDatas", dataPhoto)
        activity.startActivityForResult(intent, 15)
        activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani)
    }

    /**
     * Opens the picker with the number of photos still allowed. For example, a maximum of 9 with
     * three photos and the add cell (four child views) gives 9 − 4 + 1 = 6. The current photos are
     * passed in, and results come back under request code 9.
     */
    private fun onAddPhotoClick(
        urlDatas: ArrayList<PhotoChooseData>,
        i: Int,
        activity: IWantToAnswerActivity1,
        view: View
    ) {
        // Acts only when the tapped index is the last item, which is where the add cell sits.
        if (urlDatas.size == i + 1) {
            activity.choosePhotos(
                App.maxSelectCount - activity.findViewById<RelativeLayout>(R.id.rl_add_photo).childCount + 1, 9,
                activity.getPhotoList(urlDatas)
            )
        }
    }

    /**
     * Dispatches by view id. One branch finishes, R.id.cancel goes through closed, and the
     * remaining branch collects photo paths and starts the send flow.
     */
    override fun onClick(v: View) {
        when (v.id) {
            2131296465 -> finish()
            R.id.cancel -> closed()
            2131298200 -> {
                hideKeyboard()
                // Leaves out the add cell, whose filePath is compared against the same "add_icon"
                // string that addItem is built from.
                val filePaths = ArrayList<String>()
                for (i in 0 until photoDataList.size) {
                    val filePath = photoDataList[i].filePath
                    if (filePath != "add_icon") {
                        filePaths.add(filePath)
                    }
                }
                // Resets urlList before any upload starts. The upload callback appends to it with
                // !!, so it must not be null at that point.
                urlList = ArrayList()
                // With no photos, the question is posted directly. Otherwise uploadRec runs from
                // uploadCallback.onSuccess.
                if (filePaths.size == 0) {
                    uploadRec()
                } else {
                    ImageCompressor.uploadImages(
                        this,
                        App.userManager.getUid(),
                        App.userManager.getRoleId(),
                        filePaths,
                        uploadCallback
                    )
                }
            }
        }
    }

    /**
     * Receives the upload events from ImageCompressor.uploadImages started in onClick.
     */
    private val uploadCallback: ImageCompressor.UploadCallback = object : ImageCompressor.UploadCallback {
        override fun onSuccess() {
            uploadRec()
        }

        // Shows the loading dialog with the image-upload text, creating the dialog the first time
        // it is needed.
        override fun onStart() {
            if (uploadingDialog == null) {
                uploadingDialog =
                        LoadingDialog(this@IWantToAnswerActivity1, R.style.Dialog)
            }
            uploadingDialog!!.show()
            uploadingDialog!!.setState("正在上传图片…")
        }

        // Takes the "url" field from each upload response and appends it to urlList, returning
        // true. If the response is not JSON or lacks "url", it shows a parse-error toast and
        // returns false.
        override fun onResponse(response: String): Boolean {
            try {
                val jsonObject = JSONObject(response)
                val downloadUrl = jsonObject.getString("url")
                urlList!!.add(downloadUrl)
                return true
            } catch (e: JSONException) {
                e.printStackTrace()
                MessageToast(
                    this@IWantToAnswerActivity1,
                    getString(R.string.pars_data_error),
                    Toast.LENGTH_LONG
                )
            }
            return false
        }

        // Hides the loading dialog and shows the upload-failed message. The question is not
        // posted.
        override fun onFailure() {
            uploadingDialog!!.dismiss()
            MessageToast(
                this@IWantToAnswerActivity1,
                getString(R.string.upload_failed),
                Toast.LENGTH_LONG
            )
        }

        override fun onProgress(
            bytesWritten: Long,
            totalSize: Long,
            done: Boolean
        ) {

        }
    }
}
