/*
 * Describes a user account that Gson fills from server JSON and ORMLite stores in the account
 * table, but some fields reach only one side. Fields with @SerializedName come from JSON.
 * platform, the two login flags, token and id have no JSON name, so they are set only by code or
 * read back from the database. isGuest has no column and is never stored. newAccount copies a
 * record through clone, and equals and hashCode compare the profile fields together with the local
 * flags.
 */
package com.jaldanix.sdk.bean;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jaldanix.sdk.Proguard;

import java.io.Serializable;

@DatabaseTable(tableName = "account")
public class Account implements Proguard, Serializable, Cloneable {
    public static final int NOT_LOGIN = 0x0;
    public static final int ACCOUNT_LOGIN = 0x1;//账号登陆
    public static final int GUEST_LOGIN = 0x2;//游客登陆

    /**
     * The flag columns hold 1 or 0, while the fields start at -1, so a record that was never
     * flagged is neither true nor false.
     */
    public static final short IS_CURRENT_LOGIN_ACCOUNT_TRUE = 1;//当前登陆账号
    public static final short IS_CURRENT_LOGIN_ACCOUNT_FALSE = 0;//当前未登陆账号

    public static final short IS_LAST_LOGIN_ACCOUNT_TRUE = 1;//最后一次登陆账号
    public static final short IS_LAST_LOGIN_ACCOUNT_FALSE = 0;//非最后一次登陆账号

    public static final short PLATFORM_STAR_GAME = 0x0;//星星平台用户
    public static final short PLATFORM_TEMP = -1;//临时用户

    public static final String AVATAR = "avatar";
    public static final String EMAIL = "email";
    public static final String EMAIL_VERIFIED = "emailVerified";
    public static final String ID = "id";
    public static final String IP = "ip";
    public static final String NICK_NAME = "nick";
    public static final String PHONE = "phone";
    public static final String PLATFORM = "platform";
    public static final String TOKEN = "token";
    public static final String USER_ID = "userId";
    public static final String USER_NAME = "userName";
    public static final String SEX = "sex";

    /**
     * sex is stored as the text "true" or "false" rather than as a boolean.
     */
    public static final String MALE = "true";//男
    public static final String FEMALE = "false";//女

    public static final String IS_CURRENT_LOGIN_ACCOUNT = "isCurrentLoginAccount";
    public static final String IS_LAST_LOGIN_ACCOUNT = "isLastLoginAccount";

    public static final int PAYTYPE_ALIPAY = 0x6;//支付宝支付

    /**
     * The JSON key "id" fills userId, not the local id column. The value stays -1 until the server
     * or setUserId supplies one, and the column is indexed for lookups.
     */
    @Expose
    @SerializedName("id")
    @DatabaseField(columnName = USER_ID, index = true)
    private long userId = -1l;

    @Expose
    @SerializedName("username")
    @DatabaseField(columnName = USER_NAME)
    private String userName;

    @Expose
    @SerializedName("isGuest")
    private boolean isGuest = false;

    @Expose
    @SerializedName("nickname")
    @DatabaseField(columnName = NICK_NAME)
    private String nick;

    @Expose
    @SerializedName("avatar")
    @DatabaseField(columnName = AVATAR)
    private String avatar;

    @Expose
    @SerializedName("sex")
    @DatabaseField(columnName = SEX)
    private String sex;

    @Expose
    @SerializedName("email")
    @DatabaseField(columnName = EMAIL)
    private String email;

    @Expose
    @SerializedName("emailVerified")
    @DatabaseField(columnName = EMAIL_VERIFIED)
    private String emailVerified;

    @Expose
    @SerializedName("mobile")
    @DatabaseField(columnName = PHONE)
    private String phone;

    @Expose
    @SerializedName("ip")
    @DatabaseField(columnName = IP)
    private String ip;

    /**
     * The default of -1 equals PLATFORM_TEMP, so a new Account counts as a temporary account until
     * setPlatform is called.
     */
    @DatabaseField(columnName = PLATFORM)
    private short platform = -1;

    @DatabaseField(columnName = IS_CURRENT_LOGIN_ACCOUNT)
    private short isCurrentLoginAccount = -1;

    @DatabaseField(columnName = IS_LAST_LOGIN_ACCOUNT)
    private short isLastLoginAccount = -1;

    /**
     * The token has no JSON mapping, so it is stored and read only through the setter and the
     * database.
     */
    @DatabaseField(columnName = TOKEN)
    private String token;

    /**
     * ORMLite assigns this local row key on insert. It is separate from the server's userId.
     */
    @DatabaseField(columnName = ID, generatedId = true)
    private int id;

    public Account() {
    }

    /**
     * Returns null for a null source. Because Account implements Cloneable, clone copies every
     * field one for one, and the catch branch is not reached in practice.
     */
    public static Account newAccount(Account sourceAccount) {
        Account target = null;
        if (sourceAccount != null) {
            try {
                target = (Account) sourceAccount.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        return target;
    }

    public boolean isThirdPlatform() {
        return false;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getEmail() {
        return email;
    }

    public String getEmailVerified() {
        return emailVerified;
    }

    public String getIp() {
        return ip;
    }

    public String getNick() {
        return nick;
    }

    public String getPhone() {
        return phone;
    }

    public short getPlatform() {
        return platform;
    }

    public String getSex() {
        return sex;
    }

    public String getToken() {
        return token;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Only the value 1 counts as true. Both 0 and the default -1 give false.
     */
    public boolean isCurrentLoginAccount() {
        return isCurrentLoginAccount == IS_CURRENT_LOGIN_ACCOUNT_TRUE;
    }

    public boolean isGuest() {
        return isGuest;
    }

    /**
     * Returns the raw short, which can be 1, 0 or -1, so callers compare it against the
     * IS_LAST_LOGIN_ACCOUNT constants themselves.
     */
    public short isLastLoginAccount() {
        return isLastLoginAccount;
    }

    /**
     * Example: an Account from JSON with no setPlatform call keeps platform -1, so this returns
     * true. After setPlatform(PLATFORM_STAR_GAME) it returns false.
     */
    public boolean isTempAccount() {
        return getPlatform() == PLATFORM_TEMP;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmailVerified(String emailVerified) {
        this.emailVerified = emailVerified;
    }

    public void setGuest(boolean guest) {
        isGuest = guest;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setIsCurrentLoginAccount(short isCurrentAccount) {
        this.isCurrentLoginAccount = isCurrentAccount;
    }

    public void setIsLastLoginAccount(short isLastLoginAccount) {
        this.isLastLoginAccount = isLastLoginAccount;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPlatform(short platform) {
        this.platform = platform;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * The int argument is widened to the long field, so ids outside the int range can only be set
     * through Gson.
     */
    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so true means at least one of phone or email
     * holds text.
     */
    public boolean isHasBindEmailOrPhone() {
        return !TextUtils.isEmpty(getPhone()) || !TextUtils.isEmpty(getEmail());
    }

    /**
     * emailVerified, ip and token are left out, so two records that differ only in these fields
     * compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || !(obj instanceof Account)) {
            return false;
        }
        Account compareAccount = (Account) obj;
        if (isGuest != compareAccount.isGuest) return false;
        if (id != compareAccount.id) return false;
        if (isCurrentLoginAccount != compareAccount.isCurrentLoginAccount)
            return false;
        if (isLastLoginAccount != compareAccount.isLastLoginAccount)
            return false;
        if (platform != compareAccount.platform)
            return false;
        if (userId != compareAccount.userId)
            return false;
        if (avatar != null ? !avatar.equals(compareAccount.avatar) : compareAccount.avatar != null)
            return false;
        if (email != null ? !email.equals(compareAccount.email) : compareAccount.email != null)
            return false;
        if (nick != null ? !nick.equals(compareAccount.nick) : compareAccount.nick != null)
            return false;
        if (phone != null ? !phone.equals(compareAccount.phone) : compareAccount.phone != null)
            return false;
        if (userName != null ? !userName.equals(compareAccount.userName) : compareAccount.userName != null)
            return false;
        return !(sex != null ? !sex.equals(compareAccount.sex) : compareAccount.sex != null);

    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Uses a subset of the fields that equals checks: isGuest and sex are left out. Equal accounts
     * therefore still hash the same. Casting userId to int drops its high 32 bits.
     */
    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + (int) userId;
        result = 31 * result + (nick != null ? nick.hashCode() : 0);
        result = 31 * result + (userName != null ? userName.hashCode() : 0);
        result = 31 * result + (avatar != null ? avatar.hashCode() : 0);
        result = 31 * result + (email != null ? email.hashCode() : 0);
        result = 31 * result + (phone != null ? phone.hashCode() : 0);
        result = 31 * result + platform;
        result = 31 * result + isCurrentLoginAccount;
        result = 31 * result + isLastLoginAccount;
        return result;
    }

    @Override
    public String toString() {
        return "Account{" +
                "id=" + id +
                ", userId=" + userId +
                ", nick='" + nick + '\'' +
                ", userName='" + userName + '\'' +
                ", avatar='" + avatar + '\'' +
                ", email='" + email + '\'' +
                ", phone='" + phone + '\'' +
                ", platform=" + platform +
                ", isCurrentLoginAccount=" + isCurrentLoginAccount +
                ", isLastLoginAccount=" + isLastLoginAccount +
                ", isGuest=" + isGuest +
                ", sex='" + sex + '\'' +
                '}';
    }
}
