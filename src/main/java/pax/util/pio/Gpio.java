/*
 * Contract for a handle to one named GPIO line. It holds the result codes that the peripheral
 * service returns, the active-level and direction constants, and methods to read the name, set and
 * get the value, set the deprecated direction and active type, and close the line. close is
 * redeclared without IOException, so try-with-resources needs no catch for it.
 */
package pax.util.pio;

import java.io.Closeable;

public interface Gpio extends Closeable {

    /**
     * Operation results are 0 on success and negative on error. Codes -1 to -7 describe GPIO state
     * or permission problems.
     */
    int SUCCESSED = 0;
    /** Gpio不存在 */
    int ERROR_GPIO_NOT_EXIST = -1;
    /** Gpio未初始化 */
    int ERROR_GPIO_NOT_OPEN = -2;
    /** Gpio已初始化 */
    int ERROR_GPIO_HAS_OPENED = -3;
    /** Gpio不允许修改输入输出状态 */
    int ERROR_GPIO_DIRECTION_NOT_ALLOW = -4;
    /** Gpio不允许修改high low状态 */
    int ERROR_GPIO_ACTIVETYPE_NOT_ALLOW = -5;
    /** Gpio不允许设置Gpio值 */
    int ERROR_GPIO_SET_VALUE_NOT_ALLOW = -6;
    /** Gpio不允许获取Gpio值 */
    int ERROR_GPIO_GET_VALUE_NOT_ALLOW = -7;

    /**
     * Codes from -101 downward report I/O failure on the underlying device file rather than a GPIO
     * rule.
     */
    int ERROR_GPIO_OPEN_FILE_FAIL = -101;
    int ERROR_GPIO_WRITE_FILE_FAIL = -102;
    int ERROR_GPIO_READ_FILE_FAIL = -103;

    /** Gpio选中状态属性文件为高有效 */
    int ACTIVE_HIGH = 0x01;
    /** Gpio选中状态属性文件为低有效 */
    int ACTIVE_LOW = 0x00;
    /** Gpio方向属性文件为输入 */
    int DIRECTION_IN = 0x000;
    /** Gpio方向属性文件为输出并设置高电平 */
    int DIRECTION_OUT_INITIALLY_HIGH = 0x001;
    /** Gpio方向属性文件为输出并设置低电平 */
    int DIRECTION_OUT_INITIALLY_LOW = 0x002;

    /**
     * 获取Gpio名字
     */
    String getName();

    /**
     * 设置Gpio方向属性文件，参考DIRECTION_IN,DIRECTION_OUT_INITIALLY_HIGH,DIRECTION_OUT_INITIALLY_LOW
     *
     * @deprecated 该功能已废弃
     */
    @Deprecated
    void setDirection(int direction);

    /**
     * 设置Gpio有效状态属性文件，参考ACTIVE_HIGH,ACTIVE_LOW
     *
     * @deprecated 该功能已废弃
     */
    @Deprecated
    void setActiveType(int activeType);

    /**
     * 设置GPIO值
     */
    void setValue(boolean value);

    /**
     * 获取GPIO值
     */
    boolean getValue();

    /**
     * 关闭该gpio
     */
    @Override
    void close();
}
