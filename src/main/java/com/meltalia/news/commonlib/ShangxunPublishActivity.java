/*
 * Drives a form screen for publishing a new listing or editing an existing one: title, two
 * category levels, price and unit, source province and city, a description and up to three photos.
 * onCreate wires every tappable view to onClick and picks edit mode when an "editMid" extra is
 * present; otherwise it loads the category list, from a cache or the network. A photo slot click
 * records selectedImageView, and camera or gallery results come back through onActivityResult by
 * request code. They are downscaled into /sdcard/myImage, and setPhotoFromPath writes each slot's
 * state into parallel three-element arrays. Separate listener classes receive this activity and
 * work on its package-private fields, so those fields are shared state.
 */
package com.meltalia.news.commonlib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.d.a.b.d_2;
import com.d.a.b.f_2;

import destiny738.tistory.com.validation.ValidationEditText;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShangxunPublishActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Form inputs that the listener classes and validateForm read and write; a category, price
     * unit or region field is filled by its selection dialog rather than typed.
     */
    ValidationEditText titleInput;
    ValidationEditText firstLevelInput;
    ValidationEditText secondLevelInput;
    ValidationEditText priceInput;
    ValidationEditText priceUnitInput;
    ValidationEditText productSourceProvinceInput;
    ValidationEditText productSourceCityInput;
    /**
     * Receives output from the OverflowTextWatcher attached to popEditText in onCreate.
     */
    TextView overflowNumbersView;
    RadioGroup supplyRequireRadioGroup;
    /**
     * Raw lists of HashMap rows; parseCategories fills the first with "category" and "classname"
     * keys, parseSubcategories fills the second with an extra "subcategory" key.
     */
    List firstLevelList = new ArrayList();
    List secondLevelList = new ArrayList();
    /**
     * Region rows that regionProvider returns; the chooser adapters read each row's "Name" key.
     */
    List provinceList, cityList;
    TextView productDescView;
    ImageView photoView1, photoView2, photoView3;
    View photoDeleteView1, photoDeleteView2, photoDeleteView3;
    /**
     * Starts at "1" until the supply/require radio listener changes it.
     */
    String supplyRequireType = "1";
    /**
     * Each photo array is indexed by slot: 0 for photoView1, 1 for photoView2, 2 for photoView3.
     * setPhotoFromPath fills paths and names; the delete branches of onClick copy photoBackupPaths
     * into photoRemovedPaths.
     */
    String[] photoPaths = new String[] { null, null, null };
    String[] photoNames = new String[] { null, null, null };
    String[] photoBackupPaths = new String[] { null, null, null };
    String[] photoRemovedPaths = new String[] { null, null, null };
    boolean[] photoHasImage = new boolean[] { false, false, false };// 记录是否存在此图片
    boolean[] photoChanged = new boolean[] { false, false, false };// 记录是否更改过图片
    private String[] photoUrls = new String[] { null, null, null };
    private View goBackView;
    private Button pubDoneButton;
    private Button deleteButton;
    private Button closeToCompleteButton;
    private TextView topTitleView;
    private LinearLayout popEditTextContainer;
    private EditText popEditText;
    /**
     * Built once in onCreate and kept for later image loading.
     */
    d_2 imageOptions;
    /**
     * The slot the user last tapped; setPhotoFromPath compares it by reference with the three
     * photo views to decide which array index to update.
     */
    ImageView selectedImageView;
    Handler handler;
    /**
     * cityId and provinceCode must be non-null before validateForm passes; cityCode together with
     * provinceCode gates the city chooser.
     */
    String cityId, cityName;
    String firstLevelCode, secondLevelCode, provinceCode, cityCode;
    /**
     * Reassigned by launchCamera and by startCrop, so after a crop it points at the cropped output
     * rather than the original capture.
     */
    File cameraFile;
    RegionProvider regionProvider;
    /**
     * Null means a new listing; non-null selects the edit URL in submitForm and makes the category
     * parsers pre-fill the saved selections.
     */
    String editInfoId = null;
    /**
     * Stays empty unless the launching intent carries a "dids" extra.
     */
    String deliveryIds = "";
    /**
     * Format string with two %s slots, filled elsewhere.
     */
    String wordLimitMessage = "字数超出%s字，最多可填%s字";
    /**
     * Full-screen preview; the back key fades it out before anything else happens.
     */
    ImageView fullImageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below, or each of them returns null.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shangxun_publish);
        handler = new Handler();
        supplyRequireRadioGroup = (RadioGroup) findViewById(R.id.supply_require_radio_group);
        supplyRequireRadioGroup
                .setOnCheckedChangeListener(new SupplyRequireCheckListener(this));
        topTitleView = (TextView) findViewById(R.id.top_title_shangxun);
        titleInput = (ValidationEditText) findViewById(R.id.shangxun_title);
        firstLevelInput = (ValidationEditText) findViewById(R.id.product_first_level_textview);
        secondLevelInput = (ValidationEditText) findViewById(R.id.product_second_textview);
        firstLevelInput.setOnClickListener(this);
        secondLevelInput.setOnClickListener(this);
        priceInput = (ValidationEditText) findViewById(R.id.price_edit_text);
        priceUnitInput = ((ValidationEditText) findViewById(R.id.price_unit));
        priceUnitInput.setOnClickListener(this);
        productSourceProvinceInput = ((ValidationEditText) findViewById(R.id.product_source_province));
        productSourceCityInput = ((ValidationEditText) findViewById(R.id.product_source_city));
        productSourceProvinceInput.setOnClickListener(this);
        productSourceCityInput.setOnClickListener(this);
        productDescView = (TextView) findViewById(R.id.product_desc);
        productDescView.setOnClickListener(this);
        photoView1 = ((ImageView) findViewById(R.id.imageView1));
        photoView1.setOnClickListener(this);
        photoView2 = ((ImageView) findViewById(R.id.imageView2));
        photoView2.setOnClickListener(this);
        photoView3 = ((ImageView) findViewById(R.id.imageView3));
        photoView3.setOnClickListener(this);
        fullImageView = (ImageView) findViewById(R.id.fullImageView);
        fullImageView.setOnClickListener(new FullImageCloseListener(this));
        photoDeleteView1 = findViewById(R.id.delImage1Btn);
        photoDeleteView2 = findViewById(R.id.delImage2Btn);
        photoDeleteView3 = findViewById(R.id.delImage3Btn);
        photoDeleteView1.setOnClickListener(this);
        photoDeleteView2.setOnClickListener(this);
        photoDeleteView3.setOnClickListener(this);
        findViewById(R.id.close_publish).setVisibility(View.INVISIBLE);
        goBackView = findViewById(R.id.go_back);
        goBackView.setOnClickListener(this);
        pubDoneButton = (Button) findViewById(R.id.pub_done);
        pubDoneButton.setOnClickListener(this);
        deleteButton = (Button) findViewById(R.id.delete_btn);
        deleteButton.setOnClickListener(this);
        closeToCompleteButton = ((Button) findViewById(R.id.close_to_complete));
        closeToCompleteButton.setOnClickListener(this);
        overflowNumbersView = ((TextView) findViewById(R.id.over_flow_numbers));
        popEditText = (EditText) findViewById(R.id.pop_edit_text);
        OverflowTextWatcher ofTextWatcher = new OverflowTextWatcher(this);
        popEditText.addTextChangedListener(ofTextWatcher);
        popEditTextContainer = (LinearLayout) findViewById(R.id.pop_edit_text_container);
        // The description overlay may already be visible when the activity starts; in that case
        // its editor is seeded from productDescView and the title switches to the description
        // title.
        if (popEditTextContainer.getVisibility() == View.GONE) {
            topTitleView.setText("发布商讯");
        } else {
            popEditText.setText(productDescView.getText().toString());
            topTitleView.setText("产品描述");
        }

        // Chain built with the f_2 builder and stored for image display.
        imageOptions = new f_2().b(false)
                .c(true).d(true).a(Bitmap.Config.RGB_565).a();
        regionProvider = new RegionProvider(this);
        // Edit mode: the delete button is shown, and fetchEditInfo queues a request for the saved
        // listing by this id. Categories are not loaded from here in this branch.
        if (getIntent().getExtras() != null
                && getIntent().getExtras().getString("editMid") != null) {
            deleteButton.setVisibility(View.VISIBLE);
            topTitleView.setText("编辑商讯");
            editInfoId = getIntent().getExtras().getString("editMid");
            fetchEditInfo(editInfoId);
        } else {
            // New mode: no delete buttons appear until a photo is set, and the first-level
            // categories load right away.
            deleteButton.setVisibility(View.GONE);
            photoDeleteView1.setVisibility(View.GONE);
            photoDeleteView2.setVisibility(View.GONE);
            photoDeleteView3.setVisibility(View.GONE);
            editInfoId = null;
            if (getIntent().getExtras() != null
                    && getIntent().getExtras().getString("dids") != null) {
                deliveryIds = getIntent().getExtras().getString("dids");
            }
            loadCategories();
        }
    }

    /**
     * 拍照
     */
    final void launchCamera() {
        // The capture goes to a fresh timestamped file in external storage root; request code 1
        // routes the result to the crop prompt in onActivityResult.
        cameraFile = new File(Environment.getExternalStorageDirectory(),
                generateImageFileName());
        Intent imageCaptureIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        imageCaptureIntent.putExtra("output", Uri.fromFile(cameraFile));
        startActivityForResult(imageCaptureIntent, 1);
    }

    /**
     * desired width
     */
    static final int DESIRED_WIDTH = 400;

    /**
     * 压缩保存图片并显示到所选的图片位置
     */
    final void setPhotoFromPath(String path) {
        // Does nothing when external storage is not mounted, so the slot stays unchanged.
        String fileName = null;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            fileName = generateImageFileName();
            File dataDir = new File("/sdcard/myImage/");
            dataDir.mkdirs();
            // Every processed image lands in this directory under a new timestamped name, so
            // repeated picks create new files rather than overwriting.
            String fileFullPath = "/sdcard/myImage/" + fileName;

            FileOutputStream fileOutputStream = null;
            Bitmap reducedBitmap = null;
            try {
                fileOutputStream = new FileOutputStream(fileFullPath);

                // Decodes at a reduced sample size first so that large photos are not loaded at
                // full resolution before being compressed.
                BitmapFactory.Options bitmapOptions = this.computeSampleOptions(path);
                reducedBitmap = BitmapFactory.decodeFile(path, bitmapOptions);

                // 以JPG格式和50的质量存储bitmap到文件里
                reducedBitmap.compress(Bitmap.CompressFormat.JPEG, 50,
                        fileOutputStream);

                // The three checks that follow update only the slot that matches
                // selectedImageView. They set the changed and has-image flags, record the new path
                // and name, clear any pending removal, and show that slot's delete button.
                selectedImageView.setImageURI(Uri.fromFile(new File(fileFullPath)));
                if(selectedImageView==photoView1){
                    photoChanged[0] = true;
                    photoHasImage[0] = true;
                    photoPaths[0] = fileFullPath;
                    photoNames[0] = fileName;
                    photoRemovedPaths[0] = null;
                    photoDeleteView1.setVisibility(View.VISIBLE);
                }
                if(selectedImageView==photoView2){
                    photoChanged[1] = true;
                    photoHasImage[1] = true;
                    photoPaths[1] = fileFullPath;
                    photoNames[1] = fileName;
                    photoRemovedPaths[1] = null;
                    photoDeleteView2.setVisibility(View.VISIBLE);
                }
                if(selectedImageView==photoView3){
                    photoChanged[2] = true;
                    photoHasImage[2] = true;
                    photoPaths[2] = fileFullPath;
                    photoNames[2] = fileName;
                    photoRemovedPaths[2] = null;
                    photoDeleteView3.setVisibility(View.VISIBLE);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                // On any failure the partly written output file is removed and a toast is shown,
                // so no slot state is changed.
                new File(fileFullPath).delete();
                Toast.makeText(this, "图片处理失败", Toast.LENGTH_SHORT).show();
            } finally {
                try {
                    if (fileOutputStream != null) {
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    }
                    // Output is flushed and closed even after a failure; errors raised during this
                    // cleanup are only printed.
                    reducedBitmap.recycle();
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                }
            }

        }
    }

    /**
     * 计算原图的取样数
     */
    private BitmapFactory.Options computeSampleOptions(String sampleFormPath) {
        // First pass reads only the dimensions. inSampleSize is the integer part of width divided
        // by 400, at least 1: a 1600 px wide image gives 4, a 1000 px image gives 2, and a 300 px
        // image gives 0, which is raised to 1.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sampleFormPath, options);
        int varSample = (int) (options.outWidth / (float) DESIRED_WIDTH);
        Log.e("sample", varSample + "");
        if (varSample <= 0)
            varSample = 1;
        options.inSampleSize = varSample;
        // Reset so that the caller's decodeFile with these options returns real pixels.
        options.inJustDecodeBounds = false;
        return options;
    }

    /**
     * Same computation as computeSampleOptions, but for a content Uri. It opens and closes its own
     * stream because a stream consumed by the bounds pass could not be decoded again.
     */
    private BitmapFactory.Options computeSampleOptionsForUri(Uri sampleUri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream boundsStream = this.getContentResolver().openInputStream(sampleUri);
        try {
            BitmapFactory.decodeStream(boundsStream, null, options);
        } finally {
            if (boundsStream != null) {
                boundsStream.close();
            }
        }
        int varSample = (int) (options.outWidth / (float) DESIRED_WIDTH);
        if (varSample <= 0)
            varSample = 1;
        options.inSampleSize = varSample;
        options.inJustDecodeBounds = false;
        return options;
    }

    /**
     * Handles gallery results for request codes 2 and 3. It copies the chosen image as a
     * downscaled JPEG at quality 100 into /sdcard/myImage, then asks whether to crop. Both dialog
     * listeners receive the saved path, and a null intent is ignored.
     */
    private void saveGalleryImage(Intent data) {
        if (data != null) {
            Uri uri = data.getData();
            Log.e("selctimage", "Uri: " + uri.toString());
            Log.e("selctimage", "getPath: " + uri.getPath());

            try {
                // This stream is used only for the pixel decode, after computeSampleOptionsForUri
                // has read the bounds from a separate stream.
                InputStream sourceImageInputStream = this.getContentResolver()
                        .openInputStream(uri);
                String fileName = generateImageFileName();
                File dataDir = new File("/sdcard/myImage/");
                dataDir.mkdirs();

                String fileFullPath = "/sdcard/myImage/" + fileName;
                FileOutputStream fileOutputStream = null;
                Bitmap reducedBitmap = null;
                try {
                    fileOutputStream = new FileOutputStream(new File(fileFullPath));

                    BitmapFactory.Options bitmapOptions = this.computeSampleOptionsForUri(uri);
                    reducedBitmap = BitmapFactory.decodeStream(
                            sourceImageInputStream, null, bitmapOptions);

                    // 以JPG格式和100的质量存储bitmap到文件里
                    reducedBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                            fileOutputStream);
                    // The dialog is shown after the file has been compressed, but the stream is
                    // flushed and closed only in the finally block below.
                    AlertDialog.Builder cropDialogBuilder = new AlertDialog.Builder(
                            this).setMessage("裁剪所选图片？");
                    cropDialogBuilder.setPositiveButton("裁剪", new CropConfirmListener(this,fileFullPath));
                    cropDialogBuilder.setNegativeButton("不裁剪", new CropCancelListener(this,fileFullPath));
                    cropDialogBuilder.show();

                } catch (FileNotFoundException e) {
                    e.printStackTrace();

                } finally {

                    // Cleanup runs whether or not the copy succeeded; only FileNotFoundException
                    // is caught inside, and other IOExceptions reach the outer catch.
                    try {
                        if (fileOutputStream != null) {
                            fileOutputStream.flush();
                            fileOutputStream.close();
                        }
                        if (sourceImageInputStream != null) {
                            sourceImageInputStream.close();
                        }
                        if (reducedBitmap != null) {
                            reducedBitmap.recycle();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 跳转系统裁切
     */
    private void startCrop(Uri picUri) {
        // A new target file is created for the cropper's output. Request code 4 then passes this
        // file to setPhotoFromPath.
        cameraFile = new File(Environment.getExternalStorageDirectory(),
                generateImageFileName());
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(picUri, "image/*");
        intent.putExtra("crop", "true");
        // Asks for a square crop scaled to DESIRED_WIDTH by DESIRED_WIDTH (400 x 400), written to
        // the file rather than returned as data.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", DESIRED_WIDTH);
        intent.putExtra("outputY", DESIRED_WIDTH);
        intent.putExtra("output", Uri.fromFile(cameraFile));
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true); // no face recognition
        startActivityForResult(intent, 4);
    }

    /**
     * 按类目请求模板
     */
    private void loadPattern(String category, String subcategory) {
        // Both codes are inserted unencoded into the query string; the pattern listeners handle
        // the response or the error.
        String patternUrl = String.format(
                "http://api.tradeinfo.example/getPattern?category=%s&subcategory=%s",
                category, subcategory);
        com.a.a.a.o stringRequest = new com.a.a.a.o(0, patternUrl,
                new PatternResponseListener(this), new PatternErrorListener(this));
        ((AppApplication) getApplication()).addToRequestQueue(stringRequest);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result routing by request code: 1 is a camera capture (prompt to crop), 4 is a finished
        // crop (store it), and 2 or 3 is a gallery pick (copy it). Results other than RESULT_OK
        // are ignored.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            AlertDialog.Builder cropDialogBuilder = new AlertDialog.Builder(
                    this).setMessage("裁剪所拍图片？");
            cropDialogBuilder.setPositiveButton("裁剪", new CaptureCropListener(this));
            cropDialogBuilder.setNegativeButton("不裁剪", new CaptureNoCropListener(this));
            cropDialogBuilder.show();
        } else if (4 == requestCode && resultCode == RESULT_OK) {
            setPhotoFromPath(cameraFile.getAbsolutePath());
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            saveGalleryImage(data);

        }else if (requestCode == 3 && resultCode == RESULT_OK) {
            saveGalleryImage(data);
        }
    }

    /**
     * Produces names such as IMG_ followed by year_month_day_hour_minute_second_millisecond and
     * then .jpg, in 24-hour time. Uniqueness rests on the millisecond timestamp.
     */
    private String generateImageFileName() {
        long currentTimeMillis = System.currentTimeMillis();
        Date date = new Date(currentTimeMillis);
        // HH:24h
        SimpleDateFormat sdf = new SimpleDateFormat(
                "'IMG'_yyyy_MM_dd_HH_mm_ss_SSS");

        StringBuilder sb = new StringBuilder();

        String str1 = sdf.format(date);
        sb.append(str1);

        sb.append(".jpg");

        return sb.toString();

    }

    /**
     * Checks fields top to bottom and returns false at the first failure, so only the earliest bad
     * field receives the error and the focus. Each passing field has its error state handled and
     * its focus cleared before the next check runs.
     */
    private boolean validateForm() {
        boolean rs = false;
        // 产品名称
        if (!this.titleInput.a()) {
            return rs;
        }
        // The category and region checks use the selected codes, not the visible text, so typed
        // text alone cannot pass.
        if (firstLevelCode == null) {
            firstLevelInput.a("请选择一级类目");// 一级类目
            firstLevelInput.requestFocus();
            return rs;
        } else {
            firstLevelInput.c();
            firstLevelInput.clearFocus();
        }
        if (secondLevelCode == null) {
            secondLevelInput.a("请选择二级类目");// 二级类目
            secondLevelInput.requestFocus();
            return rs;
        } else {
            secondLevelInput.c();
            secondLevelInput.clearFocus();
        }
        // A price is optional: an empty price or "面议" (matched ignoring case) skips the
        // priceInput.b() check. Any other text must pass it.
        if ((priceInput.getText().toString().trim().length() != 0 && !priceInput
                .getText().toString().equalsIgnoreCase("面议"))
                && !priceInput.b()) {

            priceInput.a("请输入数字");
            priceInput.requestFocus();
            return rs;

        } else {
            priceInput.clearFocus();
        }
        // The length limit applies to every price, including "面议".
        if (priceInput.getText().toString().trim().length() > 12) {
            priceInput.a("价格位数最多12位");
            priceInput.requestFocus();
            return rs;
        } else {
            priceInput.clearFocus();
        }
        // A unit is required only for a real price: a non-empty, non-"面议" price with the unit
        // still showing its "请选择" placeholder fails.
        if ((priceInput.getText().toString().trim().length() != 0 && !priceInput
                .getText().toString().equalsIgnoreCase("面议"))
                && priceUnitInput.getText().toString()
                        .equalsIgnoreCase("请选择")) {
            priceUnitInput.a("请选择价格计量单位");
            priceUnitInput.requestFocus();
            return rs;
        } else {
            priceUnitInput.c();
            priceUnitInput.clearFocus();
        }

        // The limit counts characters after trimming, so 301 characters fail and surrounding
        // whitespace is not counted.
        if (this.productDescView.getText().toString().trim().length() > 300) {
            productDescView.setError("产品描述最多输入300个字", null);
            productDescView.requestFocus();
            return rs;
        } else {
            productDescView.clearFocus();
        }

        if (provinceCode == null) {
            productSourceProvinceInput.a("请选择货源地");
            productSourceProvinceInput.requestFocus();
            return rs;
        } else {
            productSourceProvinceInput.c();
            productSourceProvinceInput.clearFocus();
        }
        if (cityId == null) {
            productSourceCityInput.a("请选择货源地");
            productSourceCityInput.requestFocus();
            return rs;
        } else {
            productSourceCityInput.c();
            productSourceCityInput.clearFocus();
        }
        rs = true;
        return rs;

    }

    /**
     * 删除信息
     */
    final void deleteInfo() {
        // The same progress dialog goes to both listeners, so either outcome has a handle to it.
        final com.f.a.a_2 progressDialog = com.f.a.a_2.a(this, "请稍候...",
                true, false, null);

        DeleteInfoRequest deleteInfoRequest = new DeleteInfoRequest(
                this,
                1,
                "http://api.tradeinfo.example/delinfo", new DeleteInfoSuccessListener(this,progressDialog), new DeleteInfoErrorListener(this,progressDialog));
        ((AppApplication) this.getApplication()).addToRequestQueue(deleteInfoRequest);

    }
    /**
     * Builds a PublishTask from this activity, the key, the first-level value and the three image
     * names, then starts it with execute.
     */
    final void submitPublish(final String image1name,final String image2name,
            final String image3name,String key,String firstLevel){
        PublishTask publishTask=new PublishTask(this,key,firstLevel,image2name,image3name,image1name);
        publishTask.execute();
    }


    /**
     * 提交商讯
     */
    private void submitForm() {
        // Nothing is sent when validation fails. editInfoId chooses between the edit and add
        // endpoints, and the progress dialog goes to both listeners.
        if (validateForm()) {
            String submitUrl = editInfoId != null ? "http://api.tradeinfo.example/editinfo"
                    : "http://api.tradeinfo.example/addinfo";
            final com.f.a.a_2 progressDialog = com.f.a.a_2.a(this, "请稍候...",
                    true, false, null);
            PublishInfoRequest publishInfoRequest = new PublishInfoRequest(this, 1,
                    submitUrl, new PublishSuccessListener(this, progressDialog),
                    new PublishErrorListener(this, progressDialog));
            ((AppApplication) this.getApplication()).addToRequestQueue(publishInfoRequest);

        }

    }
    /**
     * 加载大类，有缓存时直接解析缓存，否则请求服务器
     */
    final void loadCategories() {
        String categoryUrl = null;

        // The first-level list is cached in MainActivity.tempDataMap under the current product
        // type. A cache hit is parsed synchronously, and in edit mode the subcategories then load
        // because firstLevelCode is already known.
        String storedCategory=(String) MainActivity.tempDataMap.get(((AppApplication)this.getApplication()).getProductType());
        if(storedCategory!=null){
            try {
             Log.e("storedCats", storedCategory);
             JSONObject jsonObject = new JSONObject(storedCategory);
             this.parseCategories(jsonObject);
             if(this.editInfoId!=null){
                 this.loadSubcategories();
             }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            // On a cache miss the categories come from the network, keyed by product type, and are
            // handled by CategoryResponseListener.
            categoryUrl = "http://api.tradeinfo.example/getClass?producttype="+((AppApplication)this.getApplication()).getProductType();
            com.a.a.a.o stringRequest = new com.a.a.a.o(0, categoryUrl, new CategoryResponseListener(this),

                       new CategoryErrorListener(this));

                ((AppApplication) getApplication()).addToRequestQueue(stringRequest);
        }

    }

    /**
     * 将返回的大类Json写入界面
     */
    private void parseCategories(JSONObject categoryObject) throws JSONException{
        // Clearing the list first means repeated loads replace the rows instead of appending to
        // them. A missing "info" array throws JSONException to the caller.
        JSONArray rArray = categoryObject.getJSONArray("info");
        firstLevelList.clear();
        for (int i = 0; i < rArray.length(); i++) {

            Map<String,String> categoryItem = new HashMap<String,String>();
            categoryItem.put("category", String.valueOf(rArray
                    .getJSONObject(i).getInt("category")));
            categoryItem.put("classname", rArray
                    .getJSONObject(i).getString("classname"));
            firstLevelList.add(categoryItem);
            // In edit mode the row whose numeric category matches firstLevelCode, compared as
            // text, supplies the label shown in firstLevelInput.
            if(editInfoId!=null&&String.valueOf(rArray.getJSONObject(i).getInt("category")).equalsIgnoreCase(this.firstLevelCode)){

                this.firstLevelInput.setText(rArray.getJSONObject(i).getString("classname"));
            }

        }

    }


    /**
     * 加载小类，有缓存时直接解析缓存，否则请求服务器
     */
    final void loadSubcategories() {

        String subcategoryUrl = null;
        // The subcategory cache key joins the product type and the first-level code, for example
        // type 2 and code 15 give "2_15". firstLevelCode should be set before this call.
        String cacheKey=((AppApplication)this.getApplication()).getProductType()+"_"+firstLevelCode;

        String storedCache=(String) MainActivity.tempCacheMap.get(cacheKey);
        if(storedCache!=null){
            try {
                JSONObject jsonObject = new JSONObject(storedCache);
                this.parseSubcategories(jsonObject);
            }catch(Exception e){
                e.printStackTrace();
            }
        }else{
            // On a cache miss the subcategories are fetched by first-level code only; the product
            // type is not part of the URL.
            subcategoryUrl = "http://api.tradeinfo.example/getProduct?category="+firstLevelCode;
            com.a.a.a.o stringRequest = new com.a.a.a.o(0, subcategoryUrl, new SubcategoryResponseListener(this),

                       new SubcategoryErrorListener(this));

                ((AppApplication) getApplication()).addToRequestQueue(stringRequest);
        }


    }


    /**
     * 将返回的小类目加载到界面上
     */
    private void parseSubcategories(JSONObject subcategoryObject) throws JSONException{
        // Same pattern as parseCategories, with subcategory codes matched against secondLevelCode
        // to pre-fill secondLevelInput in edit mode.
        JSONArray rArray = subcategoryObject.getJSONArray("info");
        secondLevelList.clear();
        for (int i = 0; i < rArray.length(); i++) {

            Map<String,String> categoryItem = new HashMap<String,String>();
            categoryItem.put("category", String.valueOf(rArray
                    .getJSONObject(i).getInt("category")));
            categoryItem.put("subcategory", String.valueOf(rArray
                    .getJSONObject(i).getInt("subcategory")));
            categoryItem.put("classname", rArray
                    .getJSONObject(i).getString("classname"));
            secondLevelList.add(categoryItem);
            if(editInfoId!=null&&String.valueOf(rArray.getJSONObject(i).getInt("subcategory")).equalsIgnoreCase(this.secondLevelCode)){

                this.secondLevelInput.setText(rArray.getJSONObject(i).getString("classname"));
            }
        }
    }

    /**
     * 编辑商讯时拉取商讯信息
     */
    private void fetchEditInfo(String mid) {
        // Unlike the other requests, only the success listener receives the progress dialog.
        final com.f.a.a_2 progressDialog = com.f.a.a_2.a(this, "请稍候...",
                true, false, null);

        InfoRequest infoRequest=new InfoRequest(this, 1,
                "http://api.tradeinfo.example/getinfo", new InfoSuccessListener(this, progressDialog), new InfoErrorListener(this),mid);
        ((AppApplication) getApplication()).addToRequestQueue(infoRequest);
    }

    @Override
    public void onClick(View v) {
        // The tapped slot is remembered so that later camera, gallery or crop results update it. A
        // slot with a tag gets a third option to view the full image.
        if (v.getId() == R.id.imageView1 || v.getId() == R.id.imageView2
                || v.getId() == R.id.imageView3) {
            // 上传图片

            this.selectedImageView = (ImageView)v;
            String[] imageOptionList=null;
            if(v.getTag()==null){
                imageOptionList=new String[]{"拍照", "选择图片"};
            }else{
                imageOptionList=new String[]{"拍照", "选择图片","查看大图"};
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle("请选择").setItems( imageOptionList,
                            new ImageSourceListener(this));

            builder.show();

        } else if (v.getId() == R.id.delImage1Btn) {
            // 删除图片
            Drawable bmp = this.photoView1.getDrawable();
            // Deleting clears the picture right away. The pre-existing path moves to
            // photoRemovedPaths, and photoHasImage stays true only if the slot held a backed-up
            // original. The old drawable is passed to the undo listener so that it can be
            // restored.
            this.photoView1.setImageBitmap(null);
            this.photoDeleteView1.setVisibility(View.GONE);
            this.photoRemovedPaths[0]=this.photoBackupPaths[0];
            if(this.photoBackupPaths[0]==null){//原图为空
                this.photoHasImage[0]=false;
            }else{
                this.photoHasImage[0]=true;
            }
            com.jensdriller.libs.undobar.i sh;

            sh = new com.jensdriller.libs.undobar.i(this).a(
                    "删除此图片？");
            sh.a(
                    new DeleteImage1UndoListener(this,
                            bmp)).b();

        } else if (v.getId() == R.id.delImage2Btn) {
            // 删除图片
            Drawable bmp = this.photoView2.getDrawable();
            // Same removal steps as slot 1, for index 1 and photoView2.
            this.photoView2.setImageBitmap(null);
            this.photoDeleteView2.setVisibility(View.GONE);

            this.photoRemovedPaths[1]=this.photoBackupPaths[1];
            if(this.photoBackupPaths[1]==null){//原图为空
                this.photoHasImage[1]=false;
            }else{
                this.photoHasImage[1]=true;
            }
            com.jensdriller.libs.undobar.i sh;

            sh = new com.jensdriller.libs.undobar.i(this).a(
                    "删除此图片？");
            sh.a(
                    new DeleteImage2UndoListener(this,
                            bmp)).b();

        } else if (v.getId() == R.id.delImage3Btn) {
            // 删除图片
            Drawable bmp = this.photoView3.getDrawable();
            // Same removal steps as slot 1, for index 2 and photoView3.
            this.photoView3.setImageBitmap(null);
            this.photoDeleteView3.setVisibility(View.GONE);
            this.photoRemovedPaths[2]=this.photoBackupPaths[2];
            if(this.photoBackupPaths[2]==null){//原图为空
                this.photoHasImage[2]=false;
            }else{
                this.photoHasImage[2]=true;
            }
            com.jensdriller.libs.undobar.i sh;
            sh = new com.jensdriller.libs.undobar.i(this).a(
                    "删除此图片？");
            sh.a(
                    new DeleteImage3UndoListener(this,
                            bmp)).b();

        } else if (v.getId() == R.id.pub_done) {
            // 提交
            this.submitForm();

        } else if (v.getId() == R.id.delete_btn) {
            // 删除商讯
            AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this)
                    .setMessage("确定删除此条商讯？");
            // The listing is deleted only after this confirmation; "取消" passes a null listener, so
            // that button only dismisses the dialog.
            deleteDialog.setPositiveButton("确定", new DeleteConfirmListener(this));
            deleteDialog.setNegativeButton("取消", null);

            deleteDialog.show();

        } else if (v.getId() == R.id.close_to_complete) {
            // 关闭当前界面或是编辑框界面
            if (popEditTextContainer.getVisibility() == View.GONE) {
                this.finish();
            } else {
                if (this.deleteButton.getVisibility() == View.GONE) {
                    topTitleView.setText("发布商讯");
                } else {
                    topTitleView.setText("编辑商讯");
                }
                this.popEditTextContainer.setVisibility(View.GONE);
                this.productDescView.setText(popEditText.getText().toString());
                InputMethodManager inputManager = (InputMethodManager) this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(
                        productDescView.getWindowToken(), 0);
            }
        } else if (v.getId() == R.id.product_source_province) {
            // The text before the pick is passed to the listener, which can then compare it with
            // the new choice.
            String originalValue = productSourceProvinceInput.getText()
                    .toString();
            provinceList = regionProvider.getProvinceList();
            SimpleAdapter simpleAdapter = new SimpleAdapter(
                    this,
                    provinceList,
                    android.R.layout.simple_list_item_1,
                    new String[] { "Name" },
                    new int[] { android.R.id.text1 });
            AlertDialog.Builder productProvinceDialog = new AlertDialog.Builder(
                    this).setTitle("请选择");
            productProvinceDialog.setAdapter(simpleAdapter,
                    new ProvinceSelectListener(this,originalValue));
            productProvinceDialog.setNegativeButton("取消", null);
            productProvinceDialog.show();

        }else if(v.getId()==R.id.product_source_city){
            // The city chooser does nothing until a province has set both provinceCode and
            // cityCode. Both are parsed with Integer.valueOf, so non-numeric codes would throw.
            if(this.provinceCode==null||cityCode==null){
                //如果未选省
                return;
            }
            cityList=this.regionProvider.getCityList(Integer.valueOf(this.provinceCode), Integer.valueOf(this.cityCode), 6);
            SimpleAdapter simpleAdapter = new SimpleAdapter(
                    this,
                    cityList,
                    android.R.layout.simple_list_item_1,
                    new String[] { "Name" },
                    new int[] { android.R.id.text1 });
            AlertDialog.Builder productCityDialog = new AlertDialog.Builder(
                    this).setTitle("请选择");
            productCityDialog.setAdapter(simpleAdapter,
                    new CitySelectListener(this));
            productCityDialog.setNegativeButton("取消", null);
            productCityDialog.show();
        }else if (v.getId() == R.id.price_unit) {

            // Units come from the R.array.unit_array resource rather than from the network.
            AlertDialog.Builder unitChooserDialogBuilder = new AlertDialog.Builder(
                    this).setTitle("请选择").setItems(R.array.unit_array,
                    new UnitSelectListener(this));
            unitChooserDialogBuilder.setNegativeButton("取消", null);
            unitChooserDialogBuilder.show();
        } else if (v.getId() == R.id.product_first_level_textview) {
            // Shows firstLevelList by its "classname" key; the list is empty until a category load
            // has filled it.
            String originalValue = firstLevelInput.getText().toString();
            SimpleAdapter simpleAdapter = new SimpleAdapter(this,
                    this.firstLevelList,
                    android.R.layout.simple_list_item_1,
                    new String[] { "classname" },
                    new int[] { android.R.id.text1 });
            AlertDialog.Builder firstLevelChooserDialogBuilder = new AlertDialog.Builder(
                    this).setTitle("请选择");
            firstLevelChooserDialogBuilder.setAdapter(simpleAdapter,
                    new FirstLevelSelectListener(this, originalValue));
            firstLevelChooserDialogBuilder.setNegativeButton("取消", null);
            firstLevelChooserDialogBuilder.show();

        } else if (v.getId() == R.id.product_second_textview) {
            // Shows secondLevelList, which is filled only after a first-level code has triggered
            // loadSubcategories.
            String originalValue = secondLevelInput.getText().toString();
            SimpleAdapter simpleAdapter = new SimpleAdapter(this,
                    this.secondLevelList,
                    android.R.layout.simple_list_item_1,
                    new String[] { "classname" },
                    new int[] { android.R.id.text1 });
            AlertDialog.Builder secondLevelChooserDialogBuilder = new AlertDialog.Builder(
                    this).setTitle("请选择");
            secondLevelChooserDialogBuilder.setAdapter(simpleAdapter,
                    new SecondLevelSelectListener(this, originalValue));
            secondLevelChooserDialogBuilder.setNegativeButton("取消", null);
            secondLevelChooserDialogBuilder.show();
        } else if (v.getId() == R.id.product_desc) {
            // Opens the overlay editor seeded with the current description; the change is kept
            // only if close_to_complete commits it.
            topTitleView.setText("产品描述");
            this.popEditTextContainer.setVisibility(View.VISIBLE);
            this.popEditText.setText(this.productDescView.getText().toString());
            popEditText.requestFocus();
        } else if (v.getId() == R.id.go_back) {

            // Same as close_to_complete except that the overlay text is discarded: productDescView
            // keeps its previous value.
            if (popEditTextContainer.getVisibility() == View.GONE) {
                this.finish();
            } else {
                if (this.deleteButton.getVisibility() == View.GONE) {
                    topTitleView.setText("发布商讯");
                } else {
                    topTitleView.setText("编辑商讯");
                }
                this.popEditTextContainer.setVisibility(View.GONE);
                InputMethodManager inputManager = (InputMethodManager) this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(
                        productDescView.getWindowToken(), 0);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed. It closes the description overlay first, then fades out the
        // full-image view, and finishes only when neither is showing. All other keys go to the
        // superclass.
        boolean rs=false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (popEditTextContainer.getVisibility() == View.GONE&&this.fullImageView.getVisibility()==View.GONE) {
                this.finish();
            } else if (popEditTextContainer.getVisibility() != View.GONE) {
                if (this.deleteButton.getVisibility() == View.GONE) {
                    topTitleView.setText("发布商讯");
                } else {
                    topTitleView.setText("编辑商讯");
                }
                this.popEditTextContainer.setVisibility(View.GONE);
            }else if(this.fullImageView.getVisibility()!=View.GONE){
                //提供渐隐动画
                AlphaAnimation ain = new AlphaAnimation(1.0f,0.0f);
                ain.setDuration(300);
                this.fullImageView.setAnimation(ain);
                this.fullImageView.setVisibility(View.GONE);
            }
            rs=true;
        } else {
            rs=super.onKeyDown(keyCode, event);
        }
        return rs;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onLowMemory() {
        // Logs the current first-level code before passing the low-memory call to the superclass.
        Log.e("firstLevelValue", String.valueOf(firstLevelCode));
        super.onLowMemory();
    }


}
