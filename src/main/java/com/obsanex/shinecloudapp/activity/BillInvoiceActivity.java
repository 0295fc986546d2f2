/*
 * Runs the screen where a user requests an invoice for the orders passed in through the intent.
 * onCreate reads those orders, sends requests for saved recipients, saved invoice heads and the
 * account balance, then finds the views and binds one click listener for all of them. The user
 * picks ordinary mode (0) or special VAT mode (1). They fill or pick a head and a recipient, can
 * verify an email by code, and can attach a proof photo, which is uploaded at once. submitApply
 * checks the fields needed by the current mode and sends one applyInvoice call; its handler opens
 * the success screen. Every server reply lands in an AsyncHttpResponseHandler field that copies
 * values into the shared fields and views, which the later steps read.
 */
package com.obsanex.shinecloudapp.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.InvoiceEntity;
import com.obsanex.shinecloudapp.entity.InvoiceHeadEntity;
import com.obsanex.shinecloudapp.fragment.PermissionDialogFragment;
import com.obsanex.shinecloudapp.service.CloudApiClient;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.adapter.InvoiceEmailAdapter;
import app.adapter.SpinnerAdapter;
import app.util.ApiJsonParser;
import app.util.ExceptionLogger;
import app.util.UiMessages;

import imageloader.ImageLoader;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * A single onClick serves all eleven clickable views bound in bindClickListeners and dispatches on
 * view id, so a new button needs both a setOnClickListener call and a matching case there.
 */
public class BillInvoiceActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Replaced in onCreate by the serialized list from the intent extra "willinvoiceList". Each
     * entry gives a deal amount, an already-invoiced amount and an order id, which initViews sums
     * and joins.
     */
    List<InvoiceEntity> orderList = new ArrayList<InvoiceEntity>(); // 需要开票的订单

    // 最上面显示数据
    TextView orderNumView, billingMoneyView;
    RelativeLayout moneyLayout, applyLayout;
    EditText moneyEdit;

    // 增值税专用发票或者普通发票选择
    Button addValueTaxBtn, commonInvoiceBtn, emailSendBtn, vcodeBtn, submitBtn;
    /**
     * Starts at 0 and is switched only by the two mode buttons in onClick. submitApply reads it to
     * choose which fields are required, and it is also sent to the server.
     */
    int invoiceMode; // 发票模式,0,普通，１，增值税
    /**
     * The sum of the not-yet-invoiced part of every order, built once in initViews. The money
     * watcher uses it as the upper bound for billAmount.
     */
    double totalAmount; // 总金额
    /**
     * Starts equal to totalAmount. After that only the money watcher changes it, and that watcher
     * caps it at totalAmount. The VAT button compares this value, not the total, with 5000.
     */
    double billAmount; // 开票金额,不超过totalAmount
    ImageView ivBillApply; // 需要上传的申请单
    String uaMain; // 账户余额
    EditText emailEdit, vcodeEdit, phoneEdit, nameEdit;
    EditText headEdit, companyNumEdit, registerAddressEdit, registerPhoneEdit, depositBankEdit, bankAccountEdit, descriptionEdit;

    // 开票信息以及订单信息等初始化参数
    String invoiceTitle, identifyNumber, regAddress, regPhone;
    /**
     * description starts as an empty string, so it is never null even if the description box is
     * never touched before a request is built.
     */
    String bankName, bankCount, description = "";
    String vcode, email, recipientName, recipientPhone;
    String orderIds, extraOne, extraTwo, invoiceData;
    int invoiceType;

    // 申请单图片地址
    String invoiceUrl;
    /**
     * Created anew on each successful send-code reply. It disables the send button and counts down
     * on its label until it finishes.
     */
    private VcodeCountDownTimer vcodeTimer;
    /**
     * commonPermissions, which includes the camera, is the set checked before the proof photo
     * dialog opens. storagePermissions is the storage-only pair.
     */
    String[] commonPermissions, storagePermissions; //常用和存储权限组
    RelativeLayout rlEmailVcode, rlBillHead;
    TextView detailNumView;
    View lineView;
    TextView tvSign1, tvSign2, tvSign3, tvSign4;

    // 开票抬头部分专用属性
    PopupWindow popupWindow;
    List<InvoiceHeadEntity> headList = new ArrayList<InvoiceHeadEntity>(); // 开票抬头列表
    List<InvoiceHeadEntity> contactList = new ArrayList<InvoiceHeadEntity>(); // 开票联系人列表
    List<String> titleList; // 开票抬头title列表
    /**
     * These indexes are passed back to the adapters so that reopening a popup highlights the last
     * pick. -1 means nothing has been picked yet.
     */
    int selectedHeadIndex = -1, selectedContactIndex = -1; //其中-1表示从没有选择过
    ImageView ivBillHead, ivBillEmail, ivBillIntroduce;
    /**
     * Sent to applyInvoice as they stand. A pick in the head popup sets headFlag to 0, and a pick
     * in the email popup sets contactFlag to 0.
     */
    int sendFlag = 1, contactFlag = 1, headFlag = 1; // 1 表示自行填写，0 表示选用已保存的信息
    /**
     * Filled in initViews by putting each order id in front of the existing string. Two orders
     * with ids 11 then 12 give "11," and then "12,11,", so the list is in reverse order and ends
     * with a comma.
     */
    String orderIdCsv = "";

    /**
     * Static, so the camera click handler and onActivityResult, which run in separate callbacks,
     * both see the same path.
     */
    public static String photoFilePath; // 拍照临时存放路径
    ImageButton backBtn;
    CloudApiClient invoiceService;

    /**
     * The order of steps matters. The intent list must be in orderList before initViews, which
     * reads its size and amounts, and initViews must run before bindClickListeners, which attaches
     * listeners to the views it finds. The three requests sent here have handlers that fill only
     * lists and strings, not views, so they can go out before the views are looked up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_invoice);
        orderList = (List<InvoiceEntity>) getIntent().getSerializableExtra("willinvoiceList");
        invoiceService = CloudApiClient.getInstance();
        invoiceService.setTransparentStatusBar(this);
        invoiceService.getInvoiceRecipient(contactsHandler); // 获取联系人信息
        invoiceService.getInvoiceDetails(headsHandler); // 获取发票抬头
        commonPermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        storagePermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        initViews(); // 初始化其它UI等
        bindClickListeners();
        invoiceService.queryAccountDou(orderInfoHandler);
    }

    /**
     * 初始化点击事件*
     */
    private void bindClickListeners() {
        // Needs initViews to have run first, because every view field used here is null until
        // findViewById assigns it.
        backBtn.setOnClickListener(this);
        ivBillIntroduce.setOnClickListener(this);
        addValueTaxBtn.setOnClickListener(this);
        commonInvoiceBtn.setOnClickListener(this);
        ivBillHead.setOnClickListener(this);
        emailSendBtn.setOnClickListener(this);
        vcodeBtn.setOnClickListener(this);
        ivBillApply.setOnClickListener(this);
        ivBillEmail.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        moneyLayout.setOnClickListener(this);
        // 监听输入金额，如果大于开票总金额则限制为总金额
        moneyEdit.addTextChangedListener(new TextWatcher() {
            // Parses the typed text on each change. A value above totalAmount is replaced by
            // totalAmount. For example, with a total of 120 and an input of 150, the box is set to
            // "120.0". That setText fires this watcher again, 120.0 is not greater than the total,
            // so billAmount becomes 120.0 and the recursion stops.
            public void afterTextChanged(Editable s) {
                double a;
                try {
                    a = Double.parseDouble(s.toString());
                } catch (NumberFormatException e) {
                    // Empty text or a lone "." throws NumberFormatException, and billAmount then
                    // keeps its last valid value.
                    return; // 输入为空或不完整时不处理
                }
                if (a > totalAmount) {
                    moneyEdit.setText("" + totalAmount);
                    billAmount = totalAmount;
                } else {
                    billAmount = Double.parseDouble(moneyEdit.getText().toString());
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        // 监听输入字符个数
        descriptionEdit.addTextChangedListener(new TextWatcher() {
            // Caps the description at 300 characters and keeps the counter label in step. Pasting
            // 305 characters truncates to 300. The setText inside fires the watcher again with
            // length 300, which takes the else branch and shows "300/300" again. The cursor is
            // then moved to the end of the truncated text.
            public void afterTextChanged(Editable s) {
                if (s.length() > 300) {
                    descriptionEdit.setText(s.subSequence(0, 300));
                    Selection.setSelection(descriptionEdit.getText(), 300);
                    detailNumView.setText("300/300");
                } else {
                    detailNumView.setText(s.length() + "/300");
                }
                // Keeps the description field in step on every edit. submitApply reads the box
                // again anyway before sending.
                description = descriptionEdit.getText().toString();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        companyNumEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Limits the identification number box to 18 characters, in the same way as the
                // description cap: truncate, then put the cursor at the end.
                if (s.length() > 18) {
                    companyNumEdit.setText(s.subSequence(0, 18));
                    Selection.setSelection(companyNumEdit.getText(), 18);
                }
                description = descriptionEdit.getText().toString();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

    }


    /**
     * 对UI进行初始化*
     */
    private void initViews() {
        // Looks up every view and computes the amounts. Nothing is bound here, and
        // bindClickListeners depends on these fields being set. orderList must be non-null by this
        // point, since its size is read at once.
        moneyLayout = (RelativeLayout) findViewById(R.id.rlBillMoney); // 输入发票金额
        applyLayout = (RelativeLayout) findViewById(R.id.rlBillApply); // 申请表
        ivBillIntroduce = (ImageView) findViewById(R.id.ivBillIntroduce); // 选择发票使用说明
        backBtn = (ImageButton) findViewById(R.id.ibBInvoiceback);
        orderNumView = (TextView) findViewById(R.id.tvBillOrderNum);
        orderNumView.setText("" + orderList.size());
        billingMoneyView = (TextView) findViewById(R.id.tvBillingMoney);
        addValueTaxBtn = (Button) findViewById(R.id.btnAddValueTax);
        // The selected state marks which mode button is active. The initial state matches
        // invoiceMode's default of 0, which is ordinary.
        addValueTaxBtn.setSelected(false);
        commonInvoiceBtn = (Button) findViewById(R.id.btnBillCommenInvoice);
        commonInvoiceBtn.setSelected(true);
        moneyEdit = (EditText) findViewById(R.id.etBillMoney);

        // 计算总金额
        double unUsedAmount;
        // Sums deal amount minus invoiced amount over all orders. For example, orders of 100 with
        // 30 already invoiced and 50 with none give 70 + 50 = 120. The same loop builds
        // orderIdCsv.
        for (int i = 0; i < orderList.size(); i++) {
            unUsedAmount = orderList.get(i).getDealAmount() - orderList.get(i).getInvoiceAmount();
            totalAmount = totalAmount + unUsedAmount;
            orderIdCsv = orderList.get(i).getOrderId() + "," + orderIdCsv;
        }

        // Two decimals for display only. 120 shows as "120.00", while totalAmount itself keeps
        // full double precision.
        String totalAmountStr = String.format("%.2f", totalAmount);
        billAmount = totalAmount; // 起始开票金额等于总金额
        billingMoneyView.setText(totalAmountStr);
        // The total appears as a hint and not as text, so the money box starts empty. billAmount
        // still starts equal to the total.
        moneyEdit.setHint(totalAmountStr);
        tvSign1 = (TextView) findViewById(R.id.tvSign1);
        tvSign2 = (TextView) findViewById(R.id.tvSign2);
        tvSign3 = (TextView) findViewById(R.id.tvSign3);
        tvSign4 = (TextView) findViewById(R.id.tvSign4);
        rlBillHead = (RelativeLayout) findViewById(R.id.rlBillHead);
        headEdit = (EditText) findViewById(R.id.etBillHead);
        companyNumEdit = (EditText) findViewById(R.id.etICompanyNum);
        registerAddressEdit = (EditText) findViewById(R.id.etBillRegisterAddress);
        registerPhoneEdit = (EditText) findViewById(R.id.etBillRegisterPhone);
        depositBankEdit = (EditText) findViewById(R.id.etBillDepositBank);
        bankAccountEdit = (EditText) findViewById(R.id.etBillBankAccount);
        ivBillApply = (ImageView) findViewById(R.id.ivBillApply);
        // The proof image stays disabled in ordinary mode. The VAT button enables it, and the
        // ordinary button disables it again.
        ivBillApply.setEnabled(false);
        ivBillHead = (ImageView) findViewById(R.id.ivBillHead); // 开票抬头
        emailSendBtn = (Button) findViewById(R.id.btnBillCommenEmail); // 获取验证码
        emailEdit = (EditText) findViewById(R.id.etBillCommenEmail);
        vcodeEdit = (EditText) findViewById(R.id.etBillCommenVcode);
        vcodeBtn = (Button) findViewById(R.id.btnBillCommenVcode);
        rlEmailVcode = (RelativeLayout) findViewById(R.id.rlEmailVcode);
        lineView = findViewById(R.id.lineView); // 短横线
        phoneEdit = (EditText) findViewById(R.id.etBillCommenPhone);
        nameEdit = (EditText) findViewById(R.id.etBillCommenName);
        ivBillEmail = (ImageView) findViewById(R.id.ivBillEmail);
        submitBtn = (Button) findViewById(R.id.btnSubmitApply);
        descriptionEdit = (EditText) findViewById(R.id.etBillDescription);
        detailNumView = (TextView) findViewById(R.id.tvDetailNum);
        // Runs only if one of the head fields already holds focus while the views are being set
        // up. In that case headFlag is set to self-entered and the soft keyboard is requested for
        // the money box.
        if (headEdit.hasFocus() || companyNumEdit.hasFocus() || registerAddressEdit.hasFocus() || registerPhoneEdit.hasFocus() || depositBankEdit.hasFocus() || bankAccountEdit.hasFocus()) {
            headFlag = 1; // 自行填写信息
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(moneyEdit, 0);
        }
        // The same check for the recipient fields, which sets contactFlag to self-entered.
        if (emailEdit.hasFocus() || nameEdit.hasFocus() || phoneEdit.hasFocus()) {
            contactFlag = 1; // 自行填写信息
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(moneyEdit, 0);
        }
    }

    /**
     * 显示增值税说明弹窗*
     */
    private void showIntroDialog() {
        // The dialog is shown first and then given its layout through its window. setContentView
        // after show() replaces the default AlertDialog content, and the full width with bottom
        // gravity makes it sit as a bottom panel.
        final AlertDialog dlg = new AlertDialog.Builder(this, R.style.AlertDialogStyle).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.bottom_bill_introduce);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM);
        Button cancelBtn = (Button) window.findViewById(R.id.btnBillIntroCancle);
        TextView textPhone = (TextView) window.findViewById(R.id.tvBillIntroPhone);
        // Html.fromHtml turns the font color tags into styled spans, so the two contact numbers
        // appear in the accent color inside one TextView.
        textPhone.setText(Html.fromHtml("以上内容经申请人填写后即确认有效，如有增加或更正项请及时联系,示例在线客服：<font color='#ffa000'>800-000-000</font>，电话<font color='#ffa000'>400-000-0000</font>"));
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.cancel();
            }

        });
    }

    /**
     * 显示电子邮箱弹窗*
     */
    private void showEmailPopup() {
        // Lists the saved recipients from contactList. If contactsHandler has not answered yet,
        // the list is empty and the popup shows no rows.
        View popView = LayoutInflater.from(BillInvoiceActivity.this).inflate(R.layout.pop_pano_filter, null);
        ListView listView = (ListView) popView.findViewById(R.id.lvPanofilter);
        final InvoiceEmailAdapter adapter = new InvoiceEmailAdapter(this, contactList);
        listView.setAdapter(adapter);
        // Passing -1 on the first open highlights nothing. Later opens highlight the previous
        // pick.
        adapter.setSelectedPos(selectedContactIndex); //上次选择了依旧显示之前选择条目
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelectedPos(position);
                adapter.notifyDataSetChanged();
                selectedContactIndex = position;
                // Copies the chosen recipient's email, name and phone into the boxes. submitApply
                // reads the boxes, so later manual edits still win.
                emailEdit.setText(contactList.get(position).getEmail());
                nameEdit.setText(contactList.get(position).getRecipientName());
                phoneEdit.setText(contactList.get(position).getRecipientPhone());
                // Hides the divider, the code row and the send-code button once a saved recipient
                // is chosen. No shown code makes them visible again.
                lineView.setVisibility(View.GONE);
                rlEmailVcode.setVisibility(View.GONE);
                emailSendBtn.setVisibility(View.GONE);
                contactFlag = 0; // 使用已保存的数据
                popupWindow.dismiss();
            }
        });
        // The width matches the parent and the height wraps the list. The window is anchored below
        // the email box, and passing true makes the popup focusable.
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.showAsDropDown(emailEdit);
    }

    /**
     * 显示开票头弹窗*
     */
    private void showHeadPopup() {
        // titleList is rebuilt from headList each time, so the popup shows the latest result from
        // headsHandler. Row positions in titleList line up with headList, so the clicked position
        // indexes headList directly.
        titleList = new ArrayList<String>();
        for (int i = 0; i < headList.size(); i++) {
            titleList.add(headList.get(i).getInvoiceTitle());
        }
        View popView = LayoutInflater.from(BillInvoiceActivity.this).inflate(R.layout.pop_pano_filter, null);
        ListView listView = (ListView) popView.findViewById(R.id.lvPanofilter);
        final SpinnerAdapter adapter = new SpinnerAdapter(this, titleList);
        listView.setAdapter(adapter);
        adapter.setSelectedPosition(selectedHeadIndex);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                headFlag = 0; // 使用已保存的数据
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();
                selectedHeadIndex = position;
                // Sets both the String fields and the boxes. In VAT mode submitApply reads all six
                // values back from the boxes. In ordinary mode the address, phone and bank fields
                // set here are sent as they are.
                invoiceTitle = headList.get(position).getInvoiceTitle();
                headEdit.setText(invoiceTitle);
                identifyNumber = headList.get(position).getIdentifyNumber();
                companyNumEdit.setText(identifyNumber);
                regAddress = headList.get(position).getRegAddress();
                registerAddressEdit.setText(regAddress);
                regPhone = headList.get(position).getRegPhone();
                registerPhoneEdit.setText(regPhone);
                bankName = headList.get(position).getBank();
                depositBankEdit.setText(bankName);
                bankCount = headList.get(position).getBankCount();
                bankAccountEdit.setText(bankCount);
                popupWindow.dismiss();
            }

        });
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.showAsDropDown(headEdit);
    }

    /**
     * Offers camera, gallery or cancel as a bottom panel, built the same way as the intro dialog.
     * The camera result comes back under request code 500 and the gallery result under 600.
     */
    private void showPhotoDialog() {
        final AlertDialog dlg = new AlertDialog.Builder(this, R.style.AlertDialogStyle).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.headimg_alert);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM);
        TextView tvTakePic = (TextView) window.findViewById(R.id.take_pic); // 拍照
        TextView tvChoosePic = (TextView) window.findViewById(R.id.choose_pic); // 选择照片
        TextView tvCancel = (TextView) window.findViewById(R.id.cancel);

        // 拍照
        tvTakePic.setOnClickListener(new View.OnClickListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.M)
            public void onClick(View v) {
                // Uses the activity's permission check from API 23 on, hence the TargetApi
                // annotation. A denied camera permission only shows a toast and keeps the dialog
                // open.
                if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                    Toast.makeText(BillInvoiceActivity.this, "去设置打开相机权限", Toast.LENGTH_LONG).show();
                } else {
                    // The file name is an eight-digit year-month-day stamp plus ".jpg". Two photos
                    // taken on the same day therefore get the same path.
                    String basePath = Environment.getExternalStorageDirectory().getPath();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                    String photoName = sdf.format(new Date(System.currentTimeMillis())) + ".jpg";
                    BillInvoiceActivity.photoFilePath = basePath + "/ExampleCloud/" + CloudApiClient.photoDirName + photoName;
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // EXTRA_OUTPUT makes the camera write the full image to this file.
                    // onActivityResult then reads the photo from photoFilePath rather than from
                    // the returned intent.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile((new File(photoFilePath))));
                    startActivityForResult(intent, 500);
                    dlg.dismiss();
                }
            }
        });

        //选择照片
        tvChoosePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 600);
                dlg.dismiss();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
    }

    /**
     * 提交申请发票*
     */
    private void submitApply() {

        // Reads the boxes again just before sending, so the request reflects what is on screen and
        // not what was stored earlier by a popup pick or a server reply.
        invoiceTitle = headEdit.getText().toString();
        identifyNumber = companyNumEdit.getText().toString(); // 纳税人识别号
        description = descriptionEdit.getText().toString();
        email = emailEdit.getText().toString(); // 接收邮箱
        recipientName = nameEdit.getText().toString(); // 接受人姓名
        recipientPhone = phoneEdit.getText().toString(); // 接收人手机

        if (invoiceMode == 0) {
            // 普通发票
            if (invoiceTitle.equals("") || identifyNumber.equals("") || !email.matches("^[\\w.-]+@([\\w\\-]+\\.)+[A-Za-z]{2,3}$") || email.equals("") || recipientName.equals("") || recipientPhone.equals("")) {
                Toast.makeText(BillInvoiceActivity.this, "请填写完整并正确的信息", Toast.LENGTH_SHORT).show();
            } else {
                // The same applyInvoice call appears in both branches. regAddress, regPhone,
                // bankName and bankCount are not read from the boxes in this mode, so they carry
                // whatever a head pick or specialInfoHandler last stored, or null.
                invoiceService.applyInvoice(orderIdCsv, totalAmount, billAmount, invoiceTitle, identifyNumber, regAddress, regPhone, bankName, bankCount, email, recipientName, recipientPhone, orderIds, extraOne, extraTwo, description, invoiceType, sendFlag, invoiceData, invoiceMode, headFlag, contactFlag, submitHandler);
            }
        } else {
            // 增值税专用发票
            regAddress = registerAddressEdit.getText().toString(); // 注册地址
            // VAT mode reads the four registration and bank boxes into their fields before the
            // check, so the later applyInvoice call sends the on-screen values.
            regPhone = registerPhoneEdit.getText().toString(); // 注册电话
            bankName = depositBankEdit.getText().toString(); // 开户银行
            bankCount = bankAccountEdit.getText().toString(); //银行账号
            // Adds four more required fields: registration address, registration phone, bank and
            // account. An empty value in any of them shows the same toast as a bad email.
            if (invoiceTitle.equals("") || identifyNumber.equals("") || !email.matches("^[\\w.-]+@([\\w\\-]+\\.)+[A-Za-z]{2,3}$") || email.equals("") || regAddress.equals("") || regPhone.equals("") || bankName.equals("") || bankCount.equals("") || recipientName.equals("") || recipientPhone.equals("")) {
                Toast.makeText(BillInvoiceActivity.this, "请填写完整并正确的信息", Toast.LENGTH_SHORT).show();
            } else {
                invoiceService.applyInvoice(orderIdCsv, totalAmount, billAmount, invoiceTitle, identifyNumber, regAddress, regPhone, bankName, bankCount, email, recipientName, recipientPhone, orderIds, extraOne, extraTwo, description, invoiceType, sendFlag, invoiceData, invoiceMode, headFlag, contactFlag, submitHandler);
            }
        }

    }

    /**
     * Handles the two photo requests and the return from the permission settings page. In both
     * photo cases the picture is shown in ivBillApply first and then uploaded, and the reply goes
     * to uploadHandler.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 500:
                if (resultCode == RESULT_OK) {
                    // Rebuilds the File from the static path set before the camera started.
                    // String.valueOf on the File gives that same path back for decodeFile.
                    File photoFile = new File(photoFilePath);
                    Bitmap bitmap = BitmapFactory.decodeFile(String.valueOf(photoFile));
                    ivBillApply.setImageBitmap(bitmap);
                    invoiceService.uploadInvoiceProof(photoFile, uploadHandler);
                }
                break;
            case 600:
                // 从相册选择图片的回调
                if (resultCode == RESULT_OK && data != null) {
                    try {
                        // The bitmap is loaded through the content resolver for display. The
                        // upload needs a real file path, so it is skipped when getPathFromUri
                        // returns null. Only IOException is caught here.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                        ivBillApply.setImageBitmap(bitmap);
                        String filePath = getPathFromUri(this, data.getData());
                        if (filePath != null) {
                            File file = new File(filePath);
                            invoiceService.uploadInvoiceProof(file, uploadHandler);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 16061: // 从权限设置页返回
                Toast.makeText(this, "需要打开相机和存储权限", Toast.LENGTH_SHORT).show();
                break;
        }

        // Passing the result up lets the base FragmentActivity route results that belong to its
        // fragments.
        super.onActivityResult(requestCode, resultCode, data);
    }

    public static String getPathFromUri(Context context, Uri uri) {
        if (null == uri) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                // Closed whether or not a row was found, so the cursor does not stay open when the
                // query matches nothing.
                cursor.close();
            }
        }
        return data;
    }


    /**
     * 接收增值税专用发票信息*
     */
    AsyncHttpResponseHandler specialInfoHandler = new AsyncHttpResponseHandler() {
        // Receives the saved VAT details. Code 200 loads the proof image from "url" and fills the
        // six head fields and boxes. Code 201 clears them. Any other code changes nothing and
        // shows nothing.
        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            try {
                String responseString = new String(bytes, "utf-8");
                JSONObject responseObj = new JSONObject(responseString);
                int resultCode = responseObj.getInt("code");
                if (resultCode == 200) {
                    JSONObject dataObject = responseObj.getJSONObject("data");
                    JSONObject subObject = dataObject.getJSONObject("specialInvoiceDetailsVo");
                    invoiceUrl = dataObject.getString("url");
                    ImageLoader.with(BillInvoiceActivity.this).load(invoiceUrl).into(ivBillApply);
                    invoiceTitle = subObject.getString("invoiceTitle");
                    headEdit.setText(invoiceTitle);
                    identifyNumber = subObject.getString("identifyNumber");
                    companyNumEdit.setText(identifyNumber);
                    regAddress = subObject.getString("regAddress");
                    registerAddressEdit.setText(regAddress);
                    regPhone = subObject.getString("regPhone");
                    registerPhoneEdit.setText(regPhone);
                    bankName = subObject.getString("bank");
                    depositBankEdit.setText(bankName);
                    bankCount = subObject.getString("bankCount");
                    bankAccountEdit.setText(bankCount);
                    // The recipient name and phone are stored only in fields, not in boxes.
                    // submitApply overwrites both from nameEdit and phoneEdit before sending.
                    recipientName = subObject.getString("recipientName");
                    recipientPhone = subObject.getString("recipientPhone");
                } else if (resultCode == 201) {
                    invoiceTitle = "";
                    headEdit.setText(invoiceTitle);
                    identifyNumber = "";
                    companyNumEdit.setText(identifyNumber);
                    regAddress = "";
                    registerAddressEdit.setText(regAddress);
                    regPhone = "";
                    registerPhoneEdit.setText(regPhone);
                    bankName = "";
                    depositBankEdit.setText(bankName);
                    bankCount = "";
                    bankAccountEdit.setText(bankCount);
                }

            } catch (JSONException e) {
                ExceptionLogger.printJsonException(e);
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * 获取账户余额信息*
     */
    AsyncHttpResponseHandler orderInfoHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
            try {
                String responseString = new String(bytes, "utf-8");
                JSONObject responseObject = new JSONObject(responseString);
                int resultCode = responseObject.getInt("code");
                if (resultCode == 200) {
                    JSONObject jsonobject = new JSONObject(responseObject.getString("data"));
                    uaMain = jsonobject.getString("ua_main");
                } else {
                    UiMessages.showErrorCode(resultCode);
                }
            } catch (JSONException e) {
                ExceptionLogger.printJsonException(e);
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable error) {
            UiMessages.showSlowNetworkToast();
        }

    };

    /**
     * 上传发票凭证响应的回调函数*
     */
    AsyncHttpResponseHandler uploadHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            try {
                String responseString = new String(bytes, "utf-8");
                Log.i("sssss", responseString);
                JSONObject responseObject = new JSONObject(responseString);
                int resultCode = responseObject.getInt("code");
                if (resultCode != 200) {
                    UiMessages.showErrorCode(resultCode);
                }
            } catch (JSONException e) {
                ExceptionLogger.printJsonException(e);
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * 获取开票抬头的处理方式*
     */
    AsyncHttpResponseHandler headsHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            try {
                String responseString = new String(bytes, "utf-8");
                JSONObject responseObj = new JSONObject(responseString);
                int resultCode = responseObj.getInt("code");
                if (resultCode == 200) {
                    JSONArray dataArray = responseObj.getJSONObject("data").getJSONArray("data");
                    if (dataArray.length() != 0) {
                        headList = ApiJsonParser.parseInvoiceHeadsByType(dataArray, 0);
                    }
                } else {
                    UiMessages.showErrorCode(resultCode);
                }
            } catch (JSONException e) {
                ExceptionLogger.printJsonException(e);
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * 获取开票联系人*
     */
    AsyncHttpResponseHandler contactsHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            try {
                String responseString = new String(bytes, "utf-8");
                JSONObject responseObj = new JSONObject(responseString);
                int resultCode = responseObj.getInt("code");
                if (resultCode == 200) {
                    JSONArray dataArray = responseObj.getJSONObject("data").getJSONArray("data");
                    contactList = ApiJsonParser.parseInvoiceHeads(dataArray);
                } else {
                    UiMessages.showErrorCode(resultCode);
                }
            } catch (JSONException e) {
                ExceptionLogger.printJsonException(e);
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * 验证邮箱处理方式*
     */
    AsyncHttpResponseHandler verifyCodeHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            try {
                String responseString = new String(bytes, "utf-8");
                JSONObject responseObj = new JSONObject(responseString);
                int resultCode = responseObj.getInt("code");
                if (resultCode == 200) {
                    Toast.makeText(BillInvoiceActivity.this, "验证成功", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(BillInvoiceActivity.this, responseObj.getString("data"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                ExceptionLogger.printJsonException(e);
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * 获取邮箱判断数据处理*
     */
    AsyncHttpResponseHandler emailCodeHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            try {
                String responseString = new String(bytes, "utf-8");
                JSONObject responseObj = new JSONObject(responseString);
                int resultCode = responseObj.getInt("code");
                if (resultCode == 200) {
                    vcodeTimer = new VcodeCountDownTimer(120000, 1000); // 两分钟
                    vcodeTimer.start();
                } else {
                    UiMessages.showErrorCode(resultCode);
                }
            } catch (JSONException e) {
                ExceptionLogger.printJsonException(e);
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * 对验证码获取的倒计时*
     */
    class VcodeCountDownTimer extends CountDownTimer {
        public VcodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Runs once when the countdown ends. It makes the send button clickable again and relabels
         * it.
         */
        @Override
        public void onFinish() {
            emailSendBtn.setClickable(true);
            emailSendBtn.setText("重新发送验证码");
        }

        /**
         * Keeps the button unclickable on every tick and shows whole seconds left by integer
         * division. For example, 59500 ms left shows "59s".
         */
        @Override
        public void onTick(long millisUntilFinished) {
            emailSendBtn.setClickable(false);
            emailSendBtn.setText(millisUntilFinished / 1000 + "s后重新获取");
        }
    }

    /**
     * Final step of a submission. Code 200 opens BillSuccessActivity and finishes this screen, so
     * Back does not return to the filled form. Other codes show the server's "data" text.
     */
    AsyncHttpResponseHandler submitHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            try {
                String responseString = new String(bytes, "utf-8");
                JSONObject responseObj = new JSONObject(responseString);
                int resultCode = responseObj.getInt("code");
                if (resultCode == 200) {
                    Intent intent = new Intent(BillInvoiceActivity.this, BillSuccessActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(BillInvoiceActivity.this, responseObj.getString("data"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                ExceptionLogger.printJsonException(e);
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            }

        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * 获取发票数据后提交申请*
     */
    AsyncHttpResponseHandler invoiceSubmitHandler = new AsyncHttpResponseHandler() {
        // Only code 20703 continues. The returned "data" string becomes invoiceData, and
        // applyInvoice is sent with the fields already stored by earlier steps; its reply goes to
        // submitHandler. Any other code shows "data" and stops.
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
            try {
                String responseString = new String(bytes, "utf-8");
                JSONObject responseObj = new JSONObject(responseString);
                if (responseObj.getInt("code") == 20703) {
                    invoiceData = responseObj.getString("data");
                    invoiceService.applyInvoice(orderIdCsv, totalAmount, billAmount, invoiceTitle, identifyNumber, regAddress, regPhone, bankName, bankCount, email, recipientName, recipientPhone, orderIds, extraOne, extraTwo, description, invoiceType, sendFlag, invoiceData, invoiceMode, headFlag, contactFlag, submitHandler);
                } else {
                    UiMessages.showToast(responseObj.getString("data"));
                }
            } catch (JSONException e) {
                ExceptionLogger.printJsonException(e);
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * First link of a chain. Code 200 requests the invoice QR code for orderIds and invoiceType.
     * That reply goes to invoiceSubmitHandler, which then calls applyInvoice.
     */
    AsyncHttpResponseHandler confirmHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
            try {
                String responseString = new String(bytes, "utf-8");
                JSONObject responseObj = new JSONObject(responseString);
                if (responseObj.getInt("code") == 200) {
                    invoiceService.getInvoiceQrCode(orderIds, invoiceType, invoiceSubmitHandler);
                } else {
                    UiMessages.showToast(responseObj.getString("data"));
                }
            } catch (JSONException e) {
                ExceptionLogger.printJsonException(e);
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * Dispatches every bound click by view id. A click on any view without a case falls to default
     * and does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibBInvoiceback: // 返回键
                finish();
                break;
            case R.id.rlBillMoney: // 选择弹起输入框的键盘
                // The view must be focusable and focused before showSoftInput, because the input
                // method only opens the keyboard for a view that has focus.
                moneyEdit.setFocusable(true);
                moneyEdit.setFocusableInTouchMode(true);
                moneyEdit.setFocusable(true);
                moneyEdit.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) moneyEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(moneyEdit, 0);
                break;
            case R.id.ivBillIntroduce: // 选择发票使用说明
                showIntroDialog();
                break;
            case R.id.btnAddValueTax: // 选择增值税专用发票
                // The check uses billAmount, so a lowered amount can block VAT mode. For example,
                // with a total of 6000 and 3000 typed in, the toast appears. 4999.99 is refused
                // and exactly 5000 is accepted.
                if (billAmount < 5000) {
                    Toast.makeText(BillInvoiceActivity.this, "金额低于5000，不支持开增值税专用发票", Toast.LENGTH_LONG).show();
                } else {
                    invoiceMode = 1; // 增值税模式
                    ivBillHead.setVisibility(View.GONE); // 开票抬头消失
                    ivBillApply.setEnabled(true);
                    commonInvoiceBtn.setSelected(false);
                    addValueTaxBtn.setSelected(true);
                    tvSign1.setVisibility(View.VISIBLE);
                    tvSign2.setVisibility(View.VISIBLE);
                    tvSign3.setVisibility(View.VISIBLE);
                    tvSign4.setVisibility(View.VISIBLE);
                    applyLayout.setVisibility(View.GONE);
                    // Requests the saved VAT details and the proof URL. specialInfoHandler fills
                    // or clears the six head boxes when the reply arrives.
                    invoiceService.getInvoiceProofDownloadUrl(specialInfoHandler);
                }
                break;
            case R.id.btnBillCommenInvoice: // 选择普通发票
                invoiceMode = 0; // 普通发票模式
                ivBillHead.setVisibility(View.VISIBLE); // 显示开票抬头选择
                commonInvoiceBtn.setSelected(true);
                addValueTaxBtn.setSelected(false);
                tvSign1.setVisibility(View.GONE);
                tvSign2.setVisibility(View.GONE);
                tvSign3.setVisibility(View.GONE);
                tvSign4.setVisibility(View.GONE);
                // Only the boxes are cleared here. The regAddress, regPhone, bankName and
                // bankCount fields keep their last values and are sent as they are by an
                // ordinary-mode submission.
                headEdit.setText("");
                companyNumEdit.setText("");
                registerAddressEdit.setText("");
                registerPhoneEdit.setText("");
                depositBankEdit.setText("");
                bankAccountEdit.setText("");
                applyLayout.setVisibility(View.VISIBLE);
                ivBillApply.setEnabled(false);

                break;
            case R.id.ivBillEmail: // 选择邮箱选框
                showEmailPopup();
                break;
            case R.id.ivBillHead: // 选择发票头选框
                showHeadPopup();
                break;
            case R.id.btnBillCommenEmail: // 发送邮箱验证码
                // Stores the email in the field when a code is requested. The verify case sends
                // this stored value rather than reading the box again.
                email = emailEdit.getText().toString();
                if (email.equals("")) {
                    Toast.makeText(BillInvoiceActivity.this, "请输入邮箱", Toast.LENGTH_LONG).show();
                } else {
                    invoiceService.sendInvoiceEmailCode(email, emailCodeHandler);
                }
                break;
            case R.id.ivBillApply: // 上传发票凭证扫描件
                // Checks all three entries of commonPermissions, including the camera, before
                // opening the photo dialog. If any is missing, a permission explanation fragment
                // is shown instead.
                if (EasyPermissions.hasPermissions(this, commonPermissions)) {
                    showPhotoDialog();
                } else {
                    PermissionDialogFragment fragment = new PermissionDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("message", "用于拍摄开增值税发票证明使用");
                    fragment.setArguments(bundle);
                    fragment.show(getSupportFragmentManager(), "PermissionStorDialog");
                }
                break;
            case R.id.btnBillCommenVcode: //验证码进行验证
                vcode = vcodeEdit.getText().toString();
                if (vcode.equals("")) {
                    Toast.makeText(BillInvoiceActivity.this, "请输入验证码", Toast.LENGTH_LONG).show();
                } else {
                    // Sends the email stored when the code was requested, or by an earlier
                    // submitApply. Editing the box afterwards does not change what is verified
                    // here.
                    invoiceService.validateEmailCode(email, vcode, verifyCodeHandler);
                }
                break;
            case R.id.btnSubmitApply: // 提交申请
                submitApply();
                break;
            default:
                break;
        }
    }

}
