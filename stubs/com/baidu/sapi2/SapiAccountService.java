/*
 * Stand-in for the Baidu passport SDK (com.baidu.sapi2): the passport's account calls. Each call
 * answers onStart, one outcome, onFinish on the main thread; the state lives in SapiAccountManager.
 */
package com.baidu.sapi2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;

import com.baidu.sapi2.callback.DynamicPwdLoginCallback;
import com.baidu.sapi2.callback.GetDynamicPwdCallback;
import com.baidu.sapi2.callback.GetRegCodeCallback;
import com.baidu.sapi2.callback.LoginCallback;
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.dto.LoginDTO;
import com.baidu.sapi2.dto.PhoneRegDTO;
import com.baidu.sapi2.result.DynamicPwdLoginResult;
import com.baidu.sapi2.result.FastRegResult;
import com.baidu.sapi2.result.GetCaptchaResult;
import com.baidu.sapi2.result.GetDynamicPwdResult;
import com.baidu.sapi2.result.GetRegCodeResult;
import com.baidu.sapi2.result.LoginResult;
import com.baidu.sapi2.result.PhoneRegResult;
import com.baidu.sapi2.result.SapiResult;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;

public class SapiAccountService {
    private static final int MAX_LOGIN_FAILURES = 3;
    private static final int MAX_UNUSED_CODES = 3;
    private static final int CODE_BAD_PHONE = 1;
    private static final int CODE_WRONG_SMS_CODE = 2;
    private static final int CODE_PHONE_EXISTS = 3;
    private static final int CODE_WRONG_PASSWORD = 4;
    private static final int CODE_NO_CAPTCHA = 5;

    private final SapiAccountManager store;
    private final SecureRandom random = new SecureRandom();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    SapiAccountService(SapiAccountManager store) {
        this.store = store;
    }

    /** 需要验证码时返回其 key，否则 null */
    public String getCaptchaKey() {
        synchronized (store) {
            return store.captchaKey;
        }
    }

    /** 换一张验证码图片 */
    public void getCaptcha(SapiCallback<GetCaptchaResult> callback) {
        GetCaptchaResult result = new GetCaptchaResult();
        synchronized (store) {
            if (store.captchaKey == null) {
                deliver(callback, fail(result, CODE_NO_CAPTCHA, "当前无需验证码"), false);
                return;
            }
            store.captchaCode = digits(4);
            result.captchaImage = drawCaptcha(store.captchaCode);
        }
        deliver(callback, result, true);
    }

    public void login(final LoginCallback callback, LoginDTO dto) {
        final LoginResult result = new LoginResult();
        int outcome;
        synchronized (store) {
            LoginDTO.LoginType type = dto.loginType == null ? LoginDTO.LoginType.MERGE : dto.loginType;
            SapiAccount byName = type == LoginDTO.LoginType.PHONE ? null : findByName(dto.account);
            SapiAccount byPhone = type == LoginDTO.LoginType.USERNAME ? null : findByPhone(dto.account);
            SapiAccount account = byName != null ? byName : byPhone;
            if (store.captchaCode != null && !store.captchaCode.equalsIgnoreCase(dto.captcha)) {
                fail(result, SapiResult.CODE_CAPTCHA_REQUIRED, "请输入正确的验证码");
                outcome = 1;
            } else if (byName != null && byPhone != null && byName != byPhone) {
                fail(result, CODE_WRONG_PASSWORD, "该账号既是用户名又是手机号，请选择登录方式");
                outcome = 2;
            } else if (account == null || account.password == null || !account.password.equals(dto.password)) {
                fail(result, CODE_WRONG_PASSWORD, "账号或密码错误");
                if (++store.loginFailures >= MAX_LOGIN_FAILURES) {
                    requireCaptcha();
                }
                outcome = 3;
            } else {
                store.loginFailures = 0;
                store.captchaKey = null;
                store.captchaCode = null;
                startSession(account, result);
                outcome = 0;
            }
        }
        final int which = outcome;
        post(callback, new Runnable() {
            @Override
            public void run() {
                if (which == 0) {
                    callback.onSuccess(result);
                } else if (which == 1) {
                    callback.onCaptchaRequired(result);
                } else if (which == 2) {
                    callback.onLoginTypeConflict(result);
                } else {
                    callback.onFailure(result);
                }
            }
        });
    }

    /** 一键注册：建一个无密码的新账号并登录 */
    public void fastReg(SapiCallback<FastRegResult> callback) {
        fastReg(callback, 0);
    }

    public void fastReg(SapiCallback<FastRegResult> callback, int timeoutSeconds) {
        FastRegResult result = new FastRegResult();
        synchronized (store) {
            String name;
            do {
                name = "bd_" + digits(8);
            } while (findByName(name) != null);
            SapiAccount account = new SapiAccount();
            account.username = name;
            store.accounts.add(account);
            startSession(account, result);
        }
        deliver(callback, result, true);
    }

    /** 发送登录短信验证码（手机号未注册时，验证码登录即注册） */
    public void getDynamicPwd(final GetDynamicPwdCallback callback, String phone, String captcha) {
        final GetDynamicPwdResult result = new GetDynamicPwdResult();
        boolean captchaWanted = false;
        synchronized (store) {
            if (!isPhone(phone)) {
                fail(result, CODE_BAD_PHONE, "手机号格式不正确");
            } else if (unusedCodes(phone) >= MAX_UNUSED_CODES
                    && (store.captchaCode == null || !store.captchaCode.equalsIgnoreCase(captcha))) {
                requireCaptcha();
                fail(result, SapiResult.CODE_CAPTCHA_REQUIRED, "请输入验证码");
                captchaWanted = true;
            } else {
                if (unusedCodes(phone) >= MAX_UNUSED_CODES) {
                    store.captchaKey = null;
                    store.captchaCode = null;
                }
                store.loginCodes.put(phone, sendSms(phone));
                succeed(result);
            }
        }
        if (captchaWanted) {
            post(callback, new Runnable() {
                @Override
                public void run() {
                    callback.onCaptchaRequired(result);
                }
            });
        } else {
            deliver(callback, result, result.resultCode == SapiResult.CODE_SUCCESS);
        }
    }

    public void dynamicPwdLogin(DynamicPwdLoginCallback callback, String phone, String smsCode) {
        DynamicPwdLoginResult result = new DynamicPwdLoginResult();
        synchronized (store) {
            String sent = store.loginCodes.get(phone);
            if (sent == null || !sent.equals(smsCode)) {
                fail(result, CODE_WRONG_SMS_CODE, "短信验证码错误");
            } else {
                store.loginCodes.remove(phone);
                store.sendCounts.remove(phone);
                SapiAccount account = findByPhone(phone);
                if (account == null) {
                    account = newPhoneAccount(phone);
                }
                startSession(account, result);
            }
        }
        deliver(callback, result, result.resultCode == SapiResult.CODE_SUCCESS);
    }

    /** 发送注册短信验证码 */
    public void getRegCode(final GetRegCodeCallback callback, String phone) {
        final GetRegCodeResult result = new GetRegCodeResult();
        boolean exists = false;
        synchronized (store) {
            if (!isPhone(phone)) {
                fail(result, CODE_BAD_PHONE, "手机号格式不正确");
            } else if (findByPhone(phone) != null) {
                fail(result, CODE_PHONE_EXISTS, "该手机号已注册");
                exists = true;
            } else {
                store.regCodes.put(phone, sendSms(phone));
                succeed(result);
            }
        }
        if (exists) {
            post(callback, new Runnable() {
                @Override
                public void run() {
                    callback.onPhoneNumberExist(result);
                }
            });
        } else {
            deliver(callback, result, result.resultCode == SapiResult.CODE_SUCCESS);
        }
    }

    /** 用注册验证码注册手机账号并登录 */
    public void phoneReg(SapiCallback<PhoneRegResult> callback, PhoneRegDTO dto) {
        PhoneRegResult result = new PhoneRegResult();
        synchronized (store) {
            String sent = store.regCodes.get(dto.phoneNumber);
            if (findByPhone(dto.phoneNumber) != null) {
                fail(result, CODE_PHONE_EXISTS, "该手机号已注册");
            } else if (sent == null || !sent.equals(dto.regCode)) {
                fail(result, CODE_WRONG_SMS_CODE, "短信验证码错误");
            } else {
                store.regCodes.remove(dto.phoneNumber);
                store.sendCounts.remove(dto.phoneNumber);
                startSession(newPhoneAccount(dto.phoneNumber), result);
            }
        }
        deliver(callback, result, result.resultCode == SapiResult.CODE_SUCCESS);
    }

    // ---- inside the passport ----

    private SapiAccount findByName(String name) {
        for (SapiAccount account : store.accounts) {
            if (account.username.equals(name)) {
                return account;
            }
        }
        return null;
    }

    private SapiAccount findByPhone(String phone) {
        for (SapiAccount account : store.accounts) {
            if (account.phone != null && account.phone.equals(phone)) {
                return account;
            }
        }
        return null;
    }

    private SapiAccount newPhoneAccount(String phone) {
        SapiAccount account = new SapiAccount();
        account.username = phone;
        account.phone = phone;
        store.accounts.add(account);
        return account;
    }

    private void startSession(SapiAccount account, SapiResult result) {
        byte[] ticket = new byte[24];
        random.nextBytes(ticket);
        StringBuilder bduss = new StringBuilder();
        for (byte b : ticket) {
            bduss.append(String.format("%02x", b & 0xff));
        }
        account.bduss = bduss.toString();
        store.session = account;
        succeed(result);
    }

    private String sendSms(String phone) {
        String code = digits(6);
        store.inbox.put(phone, code);
        store.sendCounts.put(phone, unusedCodes(phone) + 1);
        return code;
    }

    private int unusedCodes(String phone) {
        Integer count = store.sendCounts.get(phone);
        return count == null ? 0 : count;
    }

    private void requireCaptcha() {
        if (store.captchaKey == null) {
            store.captchaKey = digits(12);
            store.captchaCode = digits(4);
        }
    }

    private static boolean isPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    private static byte[] drawCaptcha(String text) {
        Bitmap bitmap = Bitmap.createBitmap(120, 40, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(28);
        canvas.drawText(text, 16, 30, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static <R extends SapiResult> R fail(R result, int code, String msg) {
        result.resultCode = code;
        result.resultMsg = msg;
        return result;
    }

    private static void succeed(SapiResult result) {
        result.resultCode = SapiResult.CODE_SUCCESS;
        result.resultMsg = "成功";
    }

    private <R> void deliver(final SapiCallback<R> callback, final R result, final boolean success) {
        post(callback, new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(result);
                }
            }
        });
    }

    /** onStart（在主线程调用时立即），然后在主线程上给出结果和 onFinish */
    private void post(final SapiCallback<?> callback, final Runnable outcome) {
        final boolean onMain = Looper.myLooper() == Looper.getMainLooper();
        if (onMain) {
            callback.onStart();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!onMain) {
                    callback.onStart();
                }
                outcome.run();
                callback.onFinish();
            }
        });
    }
}
