/*
 * Lets the user compose a titled rich-text resource, insert uploaded images and hyperlinks, and
 * submit it to a web service under the struct id taken from the launching intent. onCreate binds
 * the views in init, and setListener then wires the toolbar to the RichEditor, whose text-change
 * listener keeps HTMLText current. Inserting an image goes gallery or camera, then a UCrop crop,
 * then an upload on a worker thread. Submitting also runs on a worker thread. Both threads report
 * back only through mHandler, which updates the UI on the main thread. The two threads share
 * lazily filled fields: the member id, login code, web service and Gson instance.
 */
package com.zenbelix.vesal.vesal.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenbelix.vesal.vesal.BaseActivity;
import com.zenbelix.vesal.vesal.R;
import com.zenbelix.vesal.vesal.application.MyApplication;
import com.zenbelix.vesal.vesal.bean.MessageEvent;
import com.zenbelix.vesal.vesal.bean.ShortResEntity;
import com.zenbelix.vesal.vesal.utils.FileUtils;
import com.zenbelix.vesal.vesal.utils.L;
import com.zenbelix.vesal.vesal.utils.NetUtils;
import com.zenbelix.vesal.vesal.utils.SPUtils;
import com.zenbelix.vesal.vesal.utils.T;
import com.zenbelix.vesal.vesal.utils.Utils;
import com.zenbelix.vesal.vesal.webservice.OtherWebService;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileNotFoundException;

import jp.wasabeef.richeditor.RichEditor;

import org.greenrobot.eventbus.EventBus;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * This annotation pairs the activity with the CreateResourceActivityPermissionsDispatcher helper,
 * which routes the camera permission flow to the four annotated methods below.
 */
@RuntimePermissions
public class CreateResourceActivity extends BaseActivity {

    private ImageView goBack;
    private EditText mEditTextTitle;
    private Button mButtonConfirm;
    private RichEditor mEditor;
    /**
     * Holds the latest HTML reported by the editor's text-change listener, its only writer; it is
     * null until the first edit. A non-empty value makes leaving ask for confirmation and allows
     * submitting.
     */
    private String HTMLText;
    /**
     * These request codes are matched in onActivityResult, so they must differ from each other and
     * from UCrop.REQUEST_CROP.
     */
    private final int TAKE_PHOTO = 0;
    private final int PICK_PHOTO = 1;
    /**
     * This child name is joined to the external cache directory to form the fixed crop output
     * file. Each crop overwrites the previous one.
     */
    private final String USER_ICON_CROP_TEMP_PNG = "/imgCropTemp.png";

    private MyApplication myApplication;

    private Gson mGson;
    /**
     * These are the "what" codes for mHandler; they only need to be distinct. IMG_OK and IMG_FAIL
     * come from the upload thread, CONFIRM_OK and CONFIRM_FAIL from the submit thread, and
     * EXIT_APP and SYSTEM_ERROR from both.
     */
    private final int EXIT_APP = 0x2a2;
    private final int IMG_OK = 0x1ef;
    private final int IMG_FAIL = 0x1bd;
    private final int SYSTEM_ERROR = 0x1e0;

    private final int CONFIRM_OK = 0x39c;
    private final int CONFIRM_FAIL = 0xed;

    private OtherWebService mOtherWebService;
    /**
     * memberId and loginCode are read lazily from SPUtils under the keys "MemberId" and
     * "loginCode" by the worker threads, then reused on later uploads and submits.
     */
    private String memberId;
    private String loginCode;
    private SPUtils mSPUtils;
    /**
     * The struct id comes from the "struct_id_resource" extra and is passed unchanged to
     * Ry_Total_ResourceCenter_Add. It stays null if the extra is absent.
     */
    private String structId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_resource);
        // The else branch runs only when there is no intent at all; a missing extra just leaves
        // structId null.
        if (getIntent() != null) {
            this.structId = getIntent().getStringExtra("struct_id_resource");
        } else {
            T.shortToast(this, "数据加载失败~");
        }
        // init must run first, because every listener set in setListener dereferences views that
        // init binds.
        init();
        setListener();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key exits at once when nothing has been typed; otherwise it first asks the user
        // to confirm discarding the edit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!TextUtils.isEmpty(HTMLText)) {
                // The dialog cannot be cancelled by tapping outside it. Its negative button,
                // labelled OK, closes the activity; the positive button, labelled Cancel, only
                // dismisses the dialog.
                new AlertDialog.Builder(this).setMessage("您的编辑未完成，退出将不会保存此次编辑的内容，确定退出？").setCancelable(false).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeActivity();
                    }
                }).setPositiveButton("取消", null).show();
            } else {
                removeActivity();
            }
        }
        return true;
    }

    private void setListener() {
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same discard guard as the back key, applied to the on-screen back icon.
                if (!TextUtils.isEmpty(HTMLText)) {
                    new AlertDialog.Builder(CreateResourceActivity.this).setMessage("您的编辑未完成，退出将不会保存此次编辑的内容，确定退出？").setCancelable(false).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            removeActivity();
                        }
                    }).setPositiveButton("取消", null).show();
                } else {
                    removeActivity();
                }
            }
        });
        // Mirrors every editor change into HTMLText, which the exit guards and the submit check
        // read.
        mEditor.setOnTextChangeListener(new RichEditor.OnTextChangeListener() {
            @Override
            public void onTextChange(String text) {
                HTMLText = text;
            }
        });
        findViewById(R.id.action_undo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.undo();
            }
        });
        findViewById(R.id.action_redo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.redo();
            }
        });

        ImageView boldView = (ImageView) findViewById(R.id.action_bold);
        boldView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setBold();
            }
        });

        ImageView italicView = (ImageView) findViewById(R.id.action_italic);
        italicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setItalic();
            }
        });

        ImageView underLineView = (ImageView) findViewById(R.id.action_underline);
        underLineView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setUnderline();
            }
        });

        ImageView txtColorView = (ImageView) findViewById(R.id.action_txt_color);
        txtColorView.setOnClickListener(new View.OnClickListener() {
            // Per-listener toggle state. The first tap sets red and flips isChanged to true; the
            // next tap sets black and flips it back, so the colours alternate.
            private boolean isChanged;

            @Override
            public void onClick(View v) {
                mEditor.setTextColor(isChanged ? Color.BLACK : Color.RED);
                isChanged = !isChanged;
            }
        });

        ImageView alignLeftView = (ImageView) findViewById(R.id.action_align_left);
        alignLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setAlignLeft();
            }
        });

        ImageView alignCenterView = (ImageView) findViewById(R.id.action_align_center);
        alignCenterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setAlignCenter();
            }
        });

        ImageView alignRightView = (ImageView) findViewById(R.id.action_align_right);
        alignRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setAlignRight();
            }
        });

        ImageView bulletsView = (ImageView) findViewById(R.id.action_insert_bullets);
        bulletsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setBullets();
            }
        });

        ImageView numbersView = (ImageView) findViewById(R.id.action_insert_numbers);
        numbersView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setNumbers();
            }
        });

        findViewById(R.id.action_insert_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the chooser between the gallery and the camera as image sources.
                OnAlertIconClick();
            }
        });
        findViewById(R.id.action_insert_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.support.v7.app.AlertDialog.Builder build = new android.support.v7.app.AlertDialog.Builder(CreateResourceActivity.this);
                View view = View.inflate(CreateResourceActivity.this, R.layout.dialog_edit_hyper_text, null);
                build.setView(view);
                TextView txt_title = (TextView) view.findViewById(R.id.txt_dialog_title_hyper);
                txt_title.setText("添加超链接");
                // hyperTxt holds the link address and hyperName the display text; both are final
                // so the button callback can read them.
                final EditText hyperTxt = (EditText) view.findViewById(R.id.txt_dialog_content_hyper);
                final EditText hyperName = (EditText) view.findViewById(R.id.txt_dialog_content_name_hyper);
                build.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String txt = hyperTxt.getText().toString().trim();
                        String txtName = hyperName.getText().toString().trim();
                        // An empty address (after trimming) is rejected and nothing is inserted.
                        // An empty name falls back to a fixed default label before insertLink
                        // receives the address and the name.
                        if (TextUtils.isEmpty(txt)) {
                            T.shortToast(CreateResourceActivity.this, "无效的超链接地址~");
                        } else {
                            if (TextUtils.isEmpty(txtName)) {
                                txtName = "超链接";
                            }
                            mEditor.insertLink(txt, txtName);
                        }
                    }
                });
                build.setNegativeButton("取消", null);
                build.show();
            }
        });
        mButtonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: title, then content, then connectivity. confirmResource
                // runs only when all three pass, and it receives the trimmed title.
                String titleText = mEditTextTitle.getText().toString().trim();
                if (TextUtils.isEmpty(titleText)) {
                    T.shortToast(CreateResourceActivity.this, "请输入标题~");
                } else if (TextUtils.isEmpty(HTMLText)) {
                    T.shortToast(CreateResourceActivity.this, "无法发布空内容~");
                } else if (NetUtils.isConnected(CreateResourceActivity.this)) {
                    confirmResource(titleText);
                } else {
                    T.shortToast(CreateResourceActivity.this, "请检查您的网络~");
                }
            }
        });
    }

    /**
     * The negative button opens the gallery directly, with no permission request. The positive
     * button goes through the camera-permission flow before userIconFromCamera runs.
     */
    private void OnAlertIconClick() {
        new AlertDialog.Builder(this).setTitle("选择图片").setNegativeButton(getString(R.string.user_fragment_icon_from_pick_picture), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                userIconFromPicture();
            }
        }).setPositiveButton(getString(R.string.user_fragment_icon_from_take_photo), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestPermission();
            }
        }).show();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermission() {
        // If CAMERA is already granted, the dispatcher calls needsPermission immediately.
        // Otherwise it shows the rationale or asks the system, and the answer comes back through
        // onRequestPermissionsResult.
        CreateResourceActivityPermissionsDispatcher.needsPermissionWithCheck(this);
    }

    @NeedsPermission(Manifest.permission.CAMERA)
    void needsPermission() {
        userIconFromCamera();
    }

    @OnPermissionDenied(Manifest.permission.CAMERA)
    void showRecordDenied() {
        T.shortToast(this, "您已拒绝相机权限~");
    }

    @OnShowRationale(Manifest.permission.CAMERA)
    void onShowRationale(final PermissionRequest request) {
        new AlertDialog.Builder(this).setMessage(getString(R.string.something_will_wrongs)).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // proceed() resumes the pending system permission request. The Cancel button
                // leaves the request without proceeding.
                request.proceed();
            }
        }).setNegativeButton("取消", null).show();
    }

    @OnNeverAskAgain(Manifest.permission.CAMERA)
    void neverAskAgain() {
        T.longToast(this, "您已拒绝相机权限，App无法使用相机功能，请进入手机设置界面开启相机权限~");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system answer so the dispatcher can call needsPermission on grant,
        // showRecordDenied on denial, or neverAskAgain when further prompts are blocked.
        CreateResourceActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    private void userIconFromCamera() {
        L.v("poqkqqsa", "开启相机？");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes into this cache file. photoUri is kept in a field because the
        // TAKE_PHOTO result is cropped from that Uri rather than from the returned intent.
        File outputImage = new File(getExternalCacheDir(), "/cameraTemp.png");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            photoUri = Uri.fromFile(outputImage);
        } else {
            photoUri = FileProvider.getUriForFile(this, "com.zenbelix.vesal.vesal.fileprovider", outputImage);
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT tells the camera app to save the full image at photoUri.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, TAKE_PHOTO);
    }

    private void startCropActivity(@NonNull Uri uri) {
        // The crop reads from the source Uri and writes to the fixed cache file, limited to at
        // most 300 by 300 pixels. UCrop.start returns its result under UCrop.REQUEST_CROP.
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(getExternalCacheDir(), USER_ICON_CROP_TEMP_PNG))).withMaxResultSize(300, 300);
        uCrop.start(this);
    }

    private void userIconFromPicture() {
        // Picks from external images. The chosen item's Uri comes back as the result data and
        // becomes the crop source.
        Intent albumIntent = new Intent(Intent.ACTION_PICK, null);
        albumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(albumIntent, PICK_PHOTO);
    }

    /**
     * The source of the next crop, set before the camera launches or from the gallery result.
     */
    private Uri photoUri;
    /**
     * The server path of the most recently uploaded image, stored by mHandler on IMG_OK.
     */
    private String imgPath;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled camera, picker or crop, are ignored. A
        // successful result moves the chain on: capture or pick, then crop, then upload.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TAKE_PHOTO:
                    startCropActivity(photoUri);
                    break;
                case PICK_PHOTO:
                    photoUri = data.getData();
                    startCropActivity(photoUri);
                    break;
                case UCrop.REQUEST_CROP:
                    Uri resultUri = null;
                    if (data != null) {
                        // UCrop.getOutput yields the Uri of the cropped file written by
                        // startCropActivity.
                        resultUri = UCrop.getOutput(data);
                    }
                    if (resultUri != null) {
                        ContentResolver contentResolver = getContentResolver();
                        try {
                            // Opening the descriptor confirms the cropped file is readable. If it
                            // is missing, the FileNotFoundException is caught and printed, and no
                            // upload thread starts.
                            ParcelFileDescriptor mPhoto = contentResolver.openFileDescriptor(resultUri, "r");
                            if (mPhoto != null) {
                                mPhoto.getFileDescriptor();
                            }
                            // The content Uri is resolved to a filesystem path so the worker
                            // thread can read the bytes from a plain File.
                            String realFilePath = Utils.getRealFilePath(this, resultUri);
                            final File file = new File(realFilePath);
                            // Reading, uploading and parsing run off the main thread. Every
                            // outcome returns as a message to mHandler, because editor and toast
                            // calls belong on the main thread.
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    byte[] newImgBytes = FileUtils.getBytes(file.getAbsolutePath());
                                    // Lazy setup shared with confirmResource. Whichever thread
                                    // runs first fills these fields, and later calls reuse them.
                                    if (myApplication == null) {
                                        myApplication = (MyApplication) getApplication();
                                    }
                                    if (mSPUtils == null) {
                                        mSPUtils = myApplication.getSpUtils();
                                    }
                                    if (null == memberId) {
                                        memberId = mSPUtils.getString("MemberId");
                                    }
                                    if (null == loginCode) {
                                        loginCode = mSPUtils.getString("loginCode");
                                    }
                                    if (mOtherWebService == null) {
                                        mOtherWebService = new OtherWebService();
                                    }
                                    String jsonStr = mOtherWebService.Ry_Total_ResourceCenter_UploadImg(memberId, newImgBytes, loginCode);
                                    // The literal "error" from the service maps to SYSTEM_ERROR;
                                    // any other reply is parsed as a ShortResEntity JSON object.
                                    if ("error".equals(jsonStr)) {
                                        mHandler.sendEmptyMessage(SYSTEM_ERROR);
                                    } else {
                                        if (mGson == null) {
                                            mGson = new Gson();
                                        }
                                        ShortResEntity mShortResEntity = mGson.fromJson(jsonStr, ShortResEntity.class);
                                        String ry_result = mShortResEntity.getRy_result();
                                        // Result "88888" means the result message carries the
                                        // image path, which is sent in msg.obj. "-55555" triggers
                                        // EXIT_APP, and any other code gives IMG_FAIL.
                                        if ("88888".equals(ry_result)) {
                                            String imgPath = mShortResEntity.getRy_resultMsg();
                                            Message msg = new Message();
                                            msg.what = IMG_OK;
                                            msg.obj = imgPath;
                                            mHandler.sendMessage(msg);
                                        } else if ("-55555".equals(ry_result)) {
                                            mHandler.sendEmptyMessage(EXIT_APP);
                                        } else {
                                            mHandler.sendEmptyMessage(IMG_FAIL);
                                        }
                                    }
                                }
                            }.start();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        T.shortToast(this, "获取图片数据失败~");
                    }
                    break;
            }
        }
    }

    /**
     * A Handler built without a Looper binds to the thread that creates it. This field initialiser
     * runs while the activity is constructed on the main thread, so handleMessage runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case EXIT_APP:
                    // Posts a MessageEvent carrying the int 381 on the default EventBus; what
                    // follows is up to its subscribers.
                    MessageEvent messageEvent = new MessageEvent();
                    messageEvent.setIntMsg(381);
                    EventBus.getDefault().post(messageEvent);
                    break;
                case IMG_OK:
                    // Stores the returned path and inserts it as an image in the editor, with
                    // fixed alt text as the second argument.
                    imgPath = (String) msg.obj;
                    mEditor.insertImage(imgPath, "此图片已损坏~");
                    break;
                case IMG_FAIL:
                    T.shortToast(CreateResourceActivity.this, "插入图片异常，请稍后再试~");
                    break;
                case SYSTEM_ERROR:
                    T.shortToast(CreateResourceActivity.this, "连接服务器失败，请稍后重试~");
                    break;
                case CONFIRM_OK:
                    // The success dialog cannot be cancelled. Its only button posts the string
                    // event "plugin_create_res_ok" on the default EventBus and then closes the
                    // activity.
                    new AlertDialog.Builder(CreateResourceActivity.this).setMessage("内容已提交，审核通过后自动发布~").setCancelable(false).setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MessageEvent msg = new MessageEvent();
                            msg.setMsg("plugin_create_res_ok");
                            EventBus.getDefault().post(msg);
                            removeActivity();
                        }
                    }).show();
                    break;
                case CONFIRM_FAIL:
                    T.shortToast(CreateResourceActivity.this, "未知错误，请稍后再试~");
                    break;
            }
        }
    };

    /**
     * Submits on a worker thread. HTMLText is read when the thread runs, so it sends whatever the
     * field holds at that moment. The reply is mapped the same way as uploads: "error" gives
     * SYSTEM_ERROR, "88888" gives CONFIRM_OK, "-55555" gives EXIT_APP, and anything else gives
     * CONFIRM_FAIL.
     */
    private void confirmResource(final String title) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                if (myApplication == null) {
                    myApplication = (MyApplication) getApplication();
                }
                if (mSPUtils == null) {
                    mSPUtils = myApplication.getSpUtils();
                }
                if (null == memberId) {
                    memberId = mSPUtils.getString("MemberId");
                }
                if (null == loginCode) {
                    loginCode = mSPUtils.getString("loginCode");
                }
                if (mOtherWebService == null) {
                    mOtherWebService = new OtherWebService();
                }
                String jsonStr = mOtherWebService.Ry_Total_ResourceCenter_Add(structId, title, HTMLText, memberId, loginCode);
                if ("error".equals(jsonStr)) {
                    mHandler.sendEmptyMessage(SYSTEM_ERROR);
                } else {
                    if (mGson == null) {
                        mGson = new Gson();
                    }
                    ShortResEntity mShortResEntity = mGson.fromJson(jsonStr, ShortResEntity.class);
                    String ry_result = mShortResEntity.getRy_result();
                    if ("88888".equals(ry_result)) {
                        mHandler.sendEmptyMessage(CONFIRM_OK);
                    } else if ("-55555".equals(ry_result)) {
                        mHandler.sendEmptyMessage(EXIT_APP);
                    } else {
                        mHandler.sendEmptyMessage(CONFIRM_FAIL);
                    }
                }
            }
        }.start();
    }

    private void init() {
        // Decodes the 13 toolbar icons into the first 13 children of linear_resource_icons by
        // index. The array order must match the layout's child order, and each of those children
        // must be an ImageView.
        LinearLayout icons = (LinearLayout) findViewById(R.id.linear_resource_icons);
        int[] imgs = { R.mipmap.undo, R.mipmap.redo, R.mipmap.bold, R.mipmap.italic, R.mipmap.underline, R.mipmap.txt_color, R.mipmap.justify_left, R.mipmap.justify_center, R.mipmap.justify_right, R.mipmap.bullets, R.mipmap.numbers, R.mipmap.insert_image, R.mipmap.insert_link };
        for (int i = 0; i < imgs.length; i++) {
            Drawable drawable = Utils.decodeLargeResourceImage(getResources(), imgs[i]);
            ImageView imageView = (ImageView) icons.getChildAt(i);
            imageView.setImageDrawable(drawable);
        }

        goBack = (ImageView) findViewById(R.id.iv_confirm_resource_back);
        mEditor = (RichEditor) findViewById(R.id.editor);
        // Fixed editor appearance: height 220, font size 20, black text, padding of 10 on every
        // side, and a placeholder shown while the editor is empty.
        mEditor.setEditorHeight(220);
        mEditor.setEditorFontSize(20);
        mEditor.setEditorFontColor(Color.BLACK);
        mEditor.setPadding(10, 10, 10, 10);
        mEditor.setPlaceholder("这里输入内容...");

        mEditTextTitle = (EditText) findViewById(R.id.et_confirm_resource_title);
        mButtonConfirm = (Button) findViewById(R.id.btn_confirm_resource);
    }
}
