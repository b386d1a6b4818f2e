// Stand-in for the PAX terminal's "PeripheralService" system service, the IPeripheralManager binder
// that pax.util.pio.PeripheralManager asks ServiceManager for: named GPIOs held in memory, each an
// input (level read, set refused) or an output (level driven, get refused), opened before use and
// answering with the error codes of pax.util.pio.Gpio.
package com.paxdroid.pio;

import static pax.util.pio.Gpio.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PeripheralService extends IPeripheralManager.Stub {
    private final Map<String, Boolean> output = new LinkedHashMap<>();
    private final Map<String, Boolean> level = new HashMap<>();
    private final Set<String> opened = new HashSet<>();

    /** Test set-up: the device's pins, all low and closed. */
    public synchronized void reset(List<String> inputs, List<String> outputs) {
        output.clear();
        level.clear();
        opened.clear();
        for (String p : inputs) output.put(p, false);
        for (String p : outputs) output.put(p, true);
        for (String p : output.keySet()) level.put(p, false);
    }

    /** Test probes: the outside world driving an input; a pin's level; whether it is open. */
    public synchronized void drive(String name, boolean high) {
        level.put(name, high);
    }

    public synchronized boolean level(String name) {
        return level.get(name);
    }

    public synchronized boolean isOpen(String name) {
        return opened.contains(name);
    }

    private int check(String name) {
        if (!output.containsKey(name)) return ERROR_GPIO_NOT_EXIST;
        return opened.contains(name) ? SUCCESSED : ERROR_GPIO_NOT_OPEN;
    }

    @Override
    public synchronized List<String> getGpioList() {
        return new ArrayList<>(output.keySet());
    }

    @Override
    public synchronized int openGpio(String name) {
        if (!output.containsKey(name)) return ERROR_GPIO_NOT_EXIST;
        return opened.add(name) ? SUCCESSED : ERROR_GPIO_HAS_OPENED;
    }

    @Override
    public synchronized int closeGpio(String name) {
        int ret = check(name);
        opened.remove(name);
        return ret;
    }

    /** Directions are wired: only the pin's own is accepted, an output's initial level applied. */
    @Override
    public synchronized int setDirection(String name, int direction) {
        int ret = check(name);
        if (ret != SUCCESSED) return ret;
        if (output.get(name) == (direction == DIRECTION_IN)) return ERROR_GPIO_DIRECTION_NOT_ALLOW;
        if (direction != DIRECTION_IN) level.put(name, direction == DIRECTION_OUT_INITIALLY_HIGH);
        return SUCCESSED;
    }

    /** Every pin is wired active-high. */
    @Override
    public synchronized int setActiveType(String name, int activeType) {
        int ret = check(name);
        if (ret != SUCCESSED) return ret;
        return activeType == ACTIVE_HIGH ? SUCCESSED : ERROR_GPIO_ACTIVETYPE_NOT_ALLOW;
    }

    @Override
    public synchronized int setValue(String name, boolean value) {
        int ret = check(name);
        if (ret != SUCCESSED) return ret;
        if (!output.get(name)) return ERROR_GPIO_SET_VALUE_NOT_ALLOW;
        level.put(name, value);
        return SUCCESSED;
    }

    @Override
    public synchronized int getValue(String name) {
        int ret = check(name);
        if (ret != SUCCESSED) return ret;
        if (output.get(name)) return ERROR_GPIO_GET_VALUE_NOT_ALLOW;
        return level.get(name) ? 1 : 0;
    }
}
