/*
 * Mutable bean that carries one snapshot of a player's server, role, profession and guild details
 * along with the event type being reported. Callers fill it through setters and hand it to the
 * reporting path; VeltarexPlatform.veltarexSubmitExtendData may rewrite dataType on the same
 * object before forwarding it. No setter checks or converts its input, so values reach the
 * receiver exactly as set.
 */
package com.lorsadex.game.sdk;

public class VeltarexUserExtraData {
    /**
     * Values 1 to 5; VeltarexPlatform treats 0 (the field's default when never set) as
     * TYPE_ENTER_GAME.
     */
    public static final int TYPE_SELECT_SERVER = 1; //选择服务器
    public static final int TYPE_CREATE_ROLE = 2; //创建角色
    public static final int TYPE_ENTER_GAME = 3; //进入游戏
    public static final int TYPE_LEVEL_UP = 4; //玩家升级
    public static final int TYPE_EXIT_GAME = 5; //退出游戏

    /**
     * Only 1 to 5 have named constants, but setDataType accepts any int and passes it through
     * unchanged.
     */
    private int dataType; //数据上报类型，如玩家升级、创建角色、切换角色等
    private String serverID; //游戏的服务器ID
    private String serverName; //游戏的服务器名
    private String roleID; //游戏角色ID
    private String roleName; //游戏角色名
    /**
     * Level is kept as text, so numeric ordering or validation, if any, happens outside this
     * class.
     */
    private String roleLevel; //游戏角色等级
    /**
     * Also text; no rounding or currency formatting happens here.
     */
    private String moneyNum; //游戏角色充值额度
    /**
     * Left unset it stays 0, like power, vip and the other numeric fields, since this class sets
     * no defaults.
     */
    private long roleCreateTime; //游戏角色创建时间
    private long power; //游戏裸装战斗力
    private int vip; // 角色vip
    private String profession; //游戏角色职业名称
    /**
     * Separate from professionid below; setting one never changes the other.
     */
    private int professionroleid; //游戏角色职业id
    private String professionrolename; //职业名称
    private String gender; //游戏角色性别
    /**
     * Guild fields, like every String field here, hold null until set; the class never substitutes
     * an empty string.
     */
    private String guildName; //游戏角色工会名称，无工会默认为空
    private String guildrolename; //游戏角色工会职位名称
    private int guildroleid; //游戏角色工会职位id
    private String guildId; //游戏角色工会id，无工会默认为空
    private String guildLevel; //游戏角色工会等级，无工会默认为空
    private String guildLeader; //游戏角色工会会长，无工会默认为空
    private String sid;
    /**
     * Plain int, so 0 is returned both when unset and when set to 0.
     */
    private int professionid;	// 职业id

    private String ext;		// 扩展参数，根据需要自定义

    /**
     * Getters return the stored field directly, so String results may be null and numeric ones 0
     * when the matching setter was never called.
     */
    public int getDataType() {
        return dataType;
    }

    public String getExt() {
        return ext;
    }

    public String getGender() {
        return gender;
    }

    public String getGuildId() {
        return guildId;
    }

    public String getGuildLeader() {
        return guildLeader;
    }

    public String getGuildLevel() {
        return guildLevel;
    }

    public String getGuildName() {
        return guildName;
    }

    public int getGuildroleid() {
        return guildroleid;
    }

    public String getGuildrolename() {
        return guildrolename;
    }

    public String getMoneyNum() {
        return moneyNum;
    }

    public long getPower() {
        return power;
    }

    public String getProfession() {
        return profession;
    }

    public int getProfessionid() {
        return professionid;
    }

    public int getProfessionroleid() {
        return professionroleid;
    }

    public String getProfessionrolename() {
        return professionrolename;
    }

    public long getRoleCreateTime() {
        return roleCreateTime;
    }

    public String getRoleID() {
        return roleID;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getServerID() {
        return serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public String getSid() {
        return sid;
    }

    public int getVip() {
        return vip;
    }

    /**
     * Stores any int; there is no check against the TYPE_ constants.
     */
    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setGuildId(String guildId) {
        this.guildId = guildId;
    }

    public void setGuildLeader(String guildLeader) {
        this.guildLeader = guildLeader;
    }

    public void setGuildLevel(String guildLevel) {
        this.guildLevel = guildLevel;
    }

    public void setGuildName(String guildName) {
        this.guildName = guildName;
    }

    public void setGuildroleid(int guildroleid) {
        this.guildroleid = guildroleid;
    }

    public void setGuildrolename(String guildrolename) {
        this.guildrolename = guildrolename;
    }

    public void setMoneyNum(String moneyNum) {
        this.moneyNum = moneyNum;
    }

    public void setPower(long power) {
        this.power = power;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public void setProfessionid(int professionid) {
        this.professionid = professionid;
    }

    public void setProfessionroleid(int professionroleid) {
        this.professionroleid = professionroleid;
    }

    public void setProfessionrolename(String professionrolename) {
        this.professionrolename = professionrolename;
    }

    /**
     * Takes whatever long the caller supplies; this class defines no unit or epoch for it.
     */
    public void setRoleCreateTime(long roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }
}
