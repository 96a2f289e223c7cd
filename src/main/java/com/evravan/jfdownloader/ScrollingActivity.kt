/*
 * Lets a user enter a company id, loads that company's app details from the server, shows them on
 * a card, then downloads and installs the company's APK. Control runs in this order: storage
 * permission granted, then initUi, fetchCompany, openCompany, downloadApk, the Fetch listener and
 * onAppDownloaded, and finally onActivityResult when an existing copy of the package must be
 * uninstalled first. The methods share the binding, the current Fetch instance, apkInfo, filePath
 * and isDownloadingApk. The stored company code in Spm lets a later launch reopen the same company
 * without typing.
 */
package com.evravan.jfdownloader

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.android.volley.VolleyError
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import com.squareup.picasso.Picasso
import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2.Fetch
import com.tonyodev.fetch2.FetchConfiguration
import com.tonyodev.fetch2.FetchListener
import com.tonyodev.fetch2.NetworkType
import com.tonyodev.fetch2.Priority
import com.tonyodev.fetch2.Request
import com.tonyodev.fetch2core.DownloadBlock
import com.tonyodev.fetch2core.Func
import com.evravan.jfdownloader.databinding.ActivityScrollingBinding
import com.evravan.jfdownloader.model.ApkInfo
import com.evravan.jfdownloader.util.AppInstallUtil
import com.evravan.jfdownloader.util.Common
import com.evravan.jfdownloader.util.JfAlerts
import com.evravan.jfdownloader.util.JfLoader
import com.evravan.jfdownloader.util.JfServer
import com.evravan.jfdownloader.util.Spm

import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

class ScrollingActivity : AppCompatActivity() {
    internal lateinit var binding: ActivityScrollingBinding
    /**
     * Stays null until the first download. Each downloadApk call closes the previous instance and
     * replaces it, and onDestroy cancels and closes whatever instance is current.
     */
    private var fetch: Fetch?=null
    private var isCompanyOpen =false
    /**
     * Set only after a successful server reply. While it is null, the download button does
     * nothing.
     */
    private var apkInfo:ApkInfo?=null;
    /**
     * True from gotoDownloadLoadingState until gotoDownloadButtonState. onBackPressed reads it to
     * decide whether to ask before leaving.
     */
    private var isDownloadingApk=false;
    /**
     * Holds the target path of the latest download request. It must survive until install, because
     * onCompleted and the uninstall result in onActivityResult both read it later. Each new
     * download overwrites it.
     */
    internal var filePath = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityScrollingBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // initUi runs only from the granted callback, so if storage permission is denied no
        // listeners are wired and no stored session is restored.
        Dexter.withContext(this)
            .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .withListener(object : PermissionListener {
                override fun onPermissionGranted(permissionGrantedResponse: PermissionGrantedResponse?) {
                    initUi();
                }
                override fun onPermissionDenied(permissionDeniedResponse: PermissionDeniedResponse?) {
                }

                override fun onPermissionRationaleShouldBeShown(permissionRequest: PermissionRequest?, permissionToken: PermissionToken?
                ) {
                    // Continuing the token lets the system permission dialog appear instead of
                    // showing a custom rationale.
                    permissionToken?.continuePermissionRequest()
                }
            }).check()


    }

    /**
     * Wires every button and the keyboard action, then restores a saved company. It must run after
     * the binding is inflated.
     */
    fun  initUi(){
        binding.etCompanyCode.edittext.setOnEditorActionListener { v, actionId, event ->
            var isEventHandled=false
            // Only the Done action is consumed. For other actions the lambda returns false, so the
            // default editor handling still runs.
            if(actionId==EditorInfo.IME_ACTION_DONE){
                // Only empty text is rejected. Whitespace such as "  " has length 2 and is sent to
                // the server as the company id.
                if(binding.etCompanyCode.edittext.text.toString().length==0){
                    Common.toast(this, "Please enter company Id", Toast.LENGTH_LONG)
                }else{
                    // The install-from-unknown-sources permission is required before a company can
                    // even be looked up. Without it, the status badge is shown and tinted red
                    // instead of making the request.
                    if (!AppInstallUtil.isUnKnownSourceAppInstallAllowed(this)) {
                        Common.toast(this, "Please allow app install via JFD", Toast.LENGTH_LONG);
                        binding.statusUnknownSource.visibility = View.VISIBLE
                        binding.statusUnknownSource.setColorFilter(ContextCompat.getColor(this,R.color.red))
                    }else{
                        Common.hideKeyboard(this);
                        fetchCompany(binding.etCompanyCode.edittext.text.toString())

                    }
                }
                isEventHandled=true
            }
            isEventHandled
        }
        // Repeats the same checks as the keyboard Done path, so both entry points behave alike.
        binding.btnOpen.setOnClickListener {
            if(binding.etCompanyCode.edittext.text.toString().length==0){
                Common.toast(this, "Please enter company Id", Toast.LENGTH_LONG)
            }else{
                if (!AppInstallUtil.isUnKnownSourceAppInstallAllowed(this)) {
                    Common.toast(this, "Please allow app install via JFD", Toast.LENGTH_LONG);
                    binding.statusUnknownSource.visibility = View.VISIBLE
                    binding.statusUnknownSource.setColorFilter(ContextCompat.getColor(this,R.color.red))
                }else{
                    Common.hideKeyboard(this);
                    fetchCompany(binding.etCompanyCode.edittext.text.toString())

                }
            }
        }
        binding.btnClose.setOnClickListener {
           closeCompany()
        }
        binding.btnDownloadAndInstall.setOnClickListener {
            // Without install permission this button sends the user to the settings screen rather
            // than downloading. onResume then refreshes the badge when they return.
            if (!AppInstallUtil.isUnKnownSourceAppInstallAllowed(this)) {
                AppInstallUtil.openUnKnownSourceScreen(this)
            }else{
                apkInfo?.let {
                    // The button is disabled before enqueuing so repeated taps cannot start
                    // parallel downloads. gotoDownloadButtonState re-enables it on every end path.
                    Common.enableDisableButton(binding.btnDownloadAndInstall,false)
                    downloadApk(it)
                }
            }

        }

        binding.statusUnknownSource.setOnClickListener {
            if (!AppInstallUtil.isUnKnownSourceAppInstallAllowed(this)) {
               AppInstallUtil.openUnKnownSourceScreen(this)
            }
        }
        /* Restore session*/
        if(Spm.getCompanyCode(this).isNotEmpty()&&!Spm.getCompanyCode(this).isBlank()){
            // The stored code is re-fetched on every initUi. A blank value such as "   " fails
            // isBlank and is skipped.
            fetchCompany(Spm.getCompanyCode(this));
        }

    }


    /**
     * Posts the id as "cid" to get_app_details with the loader shown. On ack "1" it builds ApkInfo
     * and opens the company card; otherwise it shows the server's "msg".
     */
    private fun fetchCompany(cid:String){
        var params= HashMap<String,String>();
        params.put("cid",cid)
        JfServer.request(this, Common.Server + Common.Folder + "get_app_details", params, false, "MainActivity", "get_app_details", object : JfServer.onJfSResponse {
            override fun onRequestStart() {
                JfLoader.getInstance().showLoader(this@ScrollingActivity);
            }
            override fun onSuccess(response: String) {
                try {
                    val mainObj = JSONObject(response)
                    // ack is compared as a string, so any other value, including "0", takes the
                    // message branch. A missing key throws JSONException, which is caught and
                    // printed.
                    if(mainObj.getString("ack").equals("1")){
                        val companyCode=mainObj.getString("companyCode");
                        val companyNameCode=mainObj.getString("companyNameCode");
                        val companyFullName=mainObj.getString("companyFullName");
                        val apkVersion=mainObj.getString("apkVersion");
                        val apkBuild=mainObj.getString("apkBuild");
                        val lastUpdate=mainObj.getString("lastUpdate");
                        // Converts lastUpdate from the server's pattern to a display pattern with
                        // an abbreviated month and AM/PM marker.
                        val formattedDate = Common.getFormattedDate("yyyy-MM-dd hh:mm:ss","dd-MMM-yyyy hh:mm a",lastUpdate);
                        val apkUrl=mainObj.getString("apkUrl");
                        val apkName=mainObj.getString("apkName");
                        val logoUrl=mainObj.getString("logoUrl");
                        val apkPackageName=mainObj.getString("apkPackageName");
                        binding.etCompanyCode.edittext.clearFocus();
                        isCompanyOpen=true;
                        apkInfo= ApkInfo(companyCode,companyNameCode,companyFullName,apkVersion,apkBuild,formattedDate,apkUrl,
                            apkName,logoUrl,apkPackageName,
                        )
                        if(apkInfo!=null){
                            openCompany(apkInfo!!)
                        }
                    }else{
                        Common.toast(this@ScrollingActivity,mainObj.getString("msg"))

                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                // Placed after the try/catch so the loader is hidden on both ack branches and
                // after a parse failure.
                JfLoader.getInstance().hideLoader(this@ScrollingActivity);

            }
            override fun onError(error: VolleyError) {
                // A network failure only hides the loader; no message is shown to the user.
                JfLoader.getInstance().hideLoader(this@ScrollingActivity);
            }
        });

    }

    private fun openCompany(apkInfo:ApkInfo){
        // Saving the code here is what lets initUi restore this company on the next launch.
        Spm.setCompanyCode(this,apkInfo.companyCode)
        binding.llSearch.visibility=View.GONE
        binding.tvCompanyName.text = apkInfo.companyFullName
        binding.llSelectedCompany.visibility=View.VISIBLE
        // The launcher icon serves both as the placeholder while loading and as the fallback when
        // the logo fails to load.
        Picasso.get()
            .load(apkInfo.logoUrl)
            .error(R.mipmap.ic_launcher)
            .placeholder(R.mipmap.ic_launcher)
            .into(binding.ivLogo)
        binding.tvVersion.text="Version: ${apkInfo.apkVersion}"
        binding.tvBuild.text="Build: ${apkInfo.apkBuild}"
        binding.tvLastUpdate.text="Last Update: ${apkInfo.lastUpdate}"
        binding.tvError.visibility=View.GONE
        binding.nsvMain.visibility=View.VISIBLE
    }

    /**
     * With the default false, a confirmation dialog is shown and the reset happens only on "Yes",
     * which also cancels all Fetch downloads. Passing true resets at once without touching
     * downloads. Both paths clear the stored session so the company is not restored later.
     */
    private fun closeCompany(showDialog:Boolean=false){
       if(showDialog){
           gotoDownloadButtonState()
           isCompanyOpen=false
           binding.llSearch.visibility=View.VISIBLE
           binding.etCompanyCode.edittext.setText("")
           binding.etCompanyCode.edittext.requestFocus()
           binding.llSelectedCompany.visibility=View.GONE
           binding.tvError.visibility=View.VISIBLE
           binding.nsvMain.visibility=View.GONE
           Spm.clearSession(this);
       }else{
           JfAlerts.with(this)
               .setTitle(true, "Are You sure?")
               .setMessage(true, "You want to close currently selected company")
               .setPrimaryButton(true, "Yes")
               .setSecondaryButton(true, "No")
               .setOnButtonClickListener(object : JfAlerts.OnButtonClickListener {
                   override fun onPrimaryButtonClick() {
                       fetch?.cancelAll();
                       gotoDownloadButtonState()
                       isCompanyOpen=false
                       binding.llSearch.visibility=View.VISIBLE
                       binding.etCompanyCode.edittext.setText("")
                       binding.etCompanyCode.edittext.requestFocus()
                       binding.llSelectedCompany.visibility=View.GONE
                       binding.tvError.visibility=View.VISIBLE
                       binding.nsvMain.visibility=View.GONE
                       Spm.clearSession(this@ScrollingActivity);

                   }

                   override fun onSecondaryButtonClick() {

                   }
               })
               .show()
       }

    }

    /**
     * Returns the download area to its idle form: progress 0, button visible and enabled, flag
     * cleared. It is called after errors, after install starts, after an uninstall result and on
     * close.
     */
    internal fun gotoDownloadButtonState() {
        isDownloadingApk=false;
        binding.pb.setProgress(0);
        binding.tvProg.setText("Pending...")
        binding.btnDownloadAndInstall.visibility=View.VISIBLE;
        binding.llDownloading.visibility=View.GONE;
        Common.enableDisableButton(binding.btnDownloadAndInstall,true)
    }
    /**
     * May run up to three times for one download (enqueue success, onQueued, onStarted); repeating
     * it changes nothing. It leaves the button's enabled state alone, because the click handler
     * already disabled it.
     */
    internal fun gotoDownloadLoadingState() {
        isDownloadingApk=true;
        binding.pb.setProgress(0);
        binding.tvProg.setText("Pending...")
        binding.btnDownloadAndInstall.visibility=View.GONE;
        binding.llDownloading.visibility=View.VISIBLE;

    }

    private fun downloadApk(apkInfo:ApkInfo){
        // The concurrency limit of 1 together with one request per instance means this Fetch
        // handles a single APK at a time.
        val fetchConfiguration = FetchConfiguration.Builder(this)
            .setDownloadConcurrentLimit(1)
            .build()
        fetch?.close()
        fetch = Fetch.Impl.getInstance(fetchConfiguration)
        val downloadPath =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        val apkName = apkInfo.apkName
        val currentTimeMillis = System.currentTimeMillis()
        // A millisecond timestamp keeps names unique. For apkName "app" at millis 12345 the path
        // is <Downloads>/apks/app_12345.apk.
        filePath = (downloadPath.toString() + "/apks/"+ apkName + "_" +currentTimeMillis+ ".apk")
        val request = Request(apkInfo.apkUrl, filePath)
        request.priority = Priority.HIGH
        request.networkType = NetworkType.ALL
        // The success callback is posted to the UI thread before touching views. The error
        // callback resets the button and shows the error name.
        fetch!!.enqueue(request, Func {
            runOnUiThread {
                gotoDownloadLoadingState()
            }
        }, Func { error ->
            gotoDownloadButtonState()
            Common.toast(this,error.name, Toast.LENGTH_LONG)
        })
        // The listener is registered after enqueue. Queued, started and progress callbacks compare
        // ids with this request; onCompleted and onError do not.
        val listener: FetchListener = object : FetchListener {
            override fun onDownloadBlockUpdated(
                download: Download,
                downloadBlock: DownloadBlock,
                totalBlocks: Int
            ) {

            }

            override fun onAdded(download: Download) {}
            override fun onQueued(download: Download, waitingOnNetwork: Boolean) {
                runOnUiThread {
                    if (request.id == download.id) {
                        gotoDownloadLoadingState();
                    }
                }
            }

            override fun onWaitingNetwork(download: Download) {}
            override fun onCompleted(download: Download) {
                runOnUiThread{
                    Logger.d("DOWNLOADS","file path:"+filePath);
                    // Inside this lambda, this is the FetchListener object, passed so
                    // onAppDownloaded can unregister it.
                    onAppDownloaded(filePath,apkInfo,this)
                }
            }

            override fun onError(download: Download, error: com.tonyodev.fetch2.Error, throwable: Throwable?) {
                runOnUiThread{
                gotoDownloadButtonState()
                Common.toast(this@ScrollingActivity,error.name, Toast.LENGTH_LONG)
                }
            }

            override fun onProgress(download: Download, etaInMilliSeconds: Long, downloadedBytesPerSecond: Long) {
                if (request.id == download.id) {
                    runOnUiThread{
                        // download.progress is a percentage. The total size is shown after
                        // conversion by Common.byteToMb.
                        val progress = download.progress
                        binding.pb.setProgress(progress)
                        binding.tvProg.setText(progress.toString()+"% of ${Common.byteToMb(download.total)}MB downloaded")
                    }
                }
            }

            override fun onPaused(download: Download) {
            }

            override fun onResumed(download: Download) {
            }

            override fun onStarted(
                download: Download,
                downloadBlocks: List<DownloadBlock>,
                totalBlocks: Int
            ) {
                runOnUiThread {
                    if (request.id == download.id) {
                        gotoDownloadLoadingState();
                    }
                }
            }

            override fun onCancelled(download: Download) {}
            override fun onRemoved(download: Download) {}
            override fun onDeleted(download: Download) {}
        }

        fetch!!.addListener(listener)


    }

    /**
     * Removes the listener first so no further callbacks reach this download. If the package
     * already exists, an uninstall is launched and installation waits for onActivityResult, which
     * reuses filePath. Otherwise it installs straight away and resets the button.
     */
    internal fun onAppDownloaded(filePath:String,apkInfo:ApkInfo,listener: FetchListener){
        fetch?.removeListener(listener);
        binding.tvProg.setText("Installing...")

        /* install app*/
        val apkPackage = apkInfo.apkPackageName
        val isAppInstalled = AppInstallUtil.isPackageInstalled(apkPackage, packageManager)
        if (isAppInstalled){
            Logger.d("DOWNLOADS", "App Exist")

            val intent = Intent(Intent.ACTION_DELETE)
            intent.data = Uri.parse("package:" + apkInfo.apkPackageName)
            intent.putExtra(Intent.EXTRA_RETURN_RESULT, true)
            // 3434 pairs this uninstall with the matching check in onActivityResult.
            // EXTRA_RETURN_RESULT asks the system to report the outcome there.
            startActivityForResult(intent, 3434)
        }else{
            Logger.d("DOWNLOADS", "App not Exist")
            AppInstallUtil.installApk(this,filePath)
            gotoDownloadButtonState()
        }

    }

    override fun onBackPressed() {
        // While downloading, Back asks first. "Go Back" cancels all downloads and finishes; "Stay"
        // does nothing.
        if(isDownloadingApk) {
            JfAlerts.with(this)
                .setTitle(true, "Are You sure?")
                .setMessage(true, "Any active Download will be canceled")
                .setPrimaryButton(true, "Go Back")
                .setSecondaryButton(true, "Stay")
                .setOnButtonClickListener(object : JfAlerts.OnButtonClickListener {
                    override fun onPrimaryButtonClick() {
                        fetch?.cancelAll();
                        gotoDownloadButtonState()
                        finish();
                    }

                    override fun onSecondaryButtonClick() {

                    }
                })
                .show()
        }else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels and closes the current Fetch so downloads started here end with the activity.
        fetch?.cancelAll();
        fetch?.close()
    }

    /**
     * Refreshes the badge each time the activity returns, for example from the settings screen
     * that openUnKnownSourceScreen opens.
     */
    override fun onResume() {
        super.onResume()
        if (AppInstallUtil.isUnKnownSourceAppInstallAllowed(this)){
            binding.statusUnknownSource.visibility = View.GONE
        }

        else {
            binding.statusUnknownSource.visibility = View.VISIBLE
            binding.statusUnknownSource.setColorFilter(ContextCompat.getColor(this,R.color.red))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 3434) {
            when (resultCode) {
                // Only RESULT_OK installs the saved file. Cancel and first-user only reset the
                // button, and any other code leaves the loading state as it was.
                Activity.RESULT_OK -> {
                    Logger.d("Uninstall","onActivityResult: user accepted the (un)install")
                    AppInstallUtil.installApk(this,filePath)
                    gotoDownloadButtonState()
                }
                Activity.RESULT_CANCELED -> {
                    Logger.d("Uninstall","onActivityResult: user canceled the (un)install")
                    gotoDownloadButtonState()
                }
                Activity.RESULT_FIRST_USER -> {
                    Logger.d("Uninstall","onActivityResult: failed to (un)install")
                    gotoDownloadButtonState()
                }
            }
        }
    }
}
