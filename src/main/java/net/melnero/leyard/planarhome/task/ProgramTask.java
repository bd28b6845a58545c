/*
 * Builds an ordered list of byte-array commands and writes them one by one over BLE to a single
 * Bluetooth device. The list starts with a fixed command and a copy of a second template filled
 * with three random bytes and the current time count. Next come the commands for each non-null
 * group, picked by mType, and an all-zero command ends the list. addAllCommands writes a group's
 * id bytes and optional dim levels into each template copy before queuing it. sendCommands logs
 * the whole list and then sends it with a pause after each write.
 */
package net.melnero.leyard.planarhome.task;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.AsyncTask;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.melnero.leyard.planarhome.model.parse.Group;
import net.melnero.leyard.planarhome.util.Utilities;
import net.connect2me.ble.control.BLEControl;
import net.connect2me.ble.util.BLEByteUtil;
import net.connect2me.ble.util.BLEUtils;

public class ProgramTask extends AsyncTask<String, Void, Boolean> {

    private static final byte[] CMD_FACTORY_RESET = {(byte) 0xCC, 0x00, (byte) 0xF0, 'F', 'A', 'C', 'T', 'O', 'R', 'Y', ' ', 'R', 'E', 'S', 'E', 'T', 0x00, 0x00, 0x00, (byte) 0xFF};
    private static final byte[] CMD_SET_RID_TIME = {(byte) 0xCC, 0x00, (byte) 0xF0, 'S', 'E', 'T', 'R', '=', '3', 'D', 'f', ',', 'T', '=', 0x00, 0x00, 0x00, 0x00, 0x00, (byte) 0xFF};
    private static final byte[][] CMD_DIMMER_GROUP = {
            {(byte) 0xCC, 0x00, '!', 0x00, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, 0x00, 0x00, 0x08, (byte) 0x80, 0x00, 0x00, 0x00, 0x00, 0x01},
            {(byte) 0xCC, 0x00, '!', 0x00, 0x08, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, 0x10, 0x00, 0x18, (byte) 0x80, 0x00, 0x00, 0x00, 0x00, 0x01},
            {(byte) 0xCC, 0x00, '!', 0x00, 0x08, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, 0x10, 0x00, 0x58, (byte) 0x90, 0x00, 0x00, 0x00, 0x00, 0x01},
            {(byte) 0xCC, 0x00, '!', 0x00, 0x00, 0x00, 0x00, 0x00, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, 0x00, 0x00, 0x78, (byte) 0x80, 0x00, 0x00, 0x00, 0x00, 0x01}
    };
    private static final byte[][] CMD_SCENE = {
            {(byte) 0xCC, 0x00, '!', 0x01, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0xFF, 0x0E, (byte) 0x85, (byte) 0xCC, 0x00, 0x07, '!', 0x00, 0x00, 0x00, 0x00, 0x00},
            {(byte) 0xCC, 0x00, '!', (byte) 0xFF, 0x00, 0x00, 0x00, 0x00, (byte) 0xFF, 0x0E, (byte) 0x85, (byte) 0xCC, 0x00, 0x07, '!', 0x00, 0x00, 0x00, 0x00, 0x00}
    };
    private static final byte[][] CMD_TUNNABLE_GROUP = {
            {(byte) 0xCC, 0x01, '!', 0x01, 0x00, 0x00, 0x00, 0x00, 0x66, 0x66, 0x66, 0x00, 0x00, 0x00, (byte) 0x81, 0x00, 0x00, 0x00, 0x01, 0x03},
            {(byte) 0xCC, (byte) 0xFF, '!', (byte) 0xFF, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, 0x66, 0x66, 0x66, 0x00, 0x00, 0x00, (byte) 0x81, 0x00, 0x00, 0x00, 0x01, 0x03},
            {(byte) 0xCC, 0x00, '!', 0x00, 0x10, 0x00, 0x00, (byte) 0xAA, 0x66, 0x66, 0x66, 0x00, 0x00, 0x18, (byte) 0x80, 0x00, 0x00, 0x00, 0x01, 0xC},
            {(byte) 0xCC, 0x00, '!', 0x00, 0x10, 0x00, 0x00, (byte) 0xAA, 0x66, 0x66, 0x66, 0x00, 0x00, 0x58, (byte) 0x90, 0x00, 0x00, 0x00, 0x01, 0xC},
            {(byte) 0xCC, 0x00, '!', 0x01, (byte) 0xAA, 0x00, (byte) 0xAA, (byte) 0xAA, 0x66, 0x66, 0x66, 0x00, 0x00, 0x78, (byte) 0xE1, 0x00, 0x00, 0x00, 0x01, 0xC},
            {(byte) 0xCC, 0x00, '!', 0x02, (byte) 0xAA, 0x33, (byte) 0xAA, (byte) 0xAA, 0x66, 0x66, 0x66, 0x00, 0x00, 0x78, (byte) 0xE1, 0x00, 0x00, 0x00, 0x01, 0xC},
            {(byte) 0xCC, 0x00, '!', 0x03, (byte) 0xAA, 0x73, (byte) 0xAA, (byte) 0xAA, 0x66, 0x66, 0x66, 0x00, 0x00, 0x78, (byte) 0xE1, 0x00, 0x00, 0x00, 0x01, 0xC},
            {(byte) 0xCC, 0x00, '!', 0x04, (byte) 0xAA, (byte) 0xA6, (byte) 0xAA, (byte) 0xAA, 0x66, 0x66, 0x66, 0x00, 0x00, 0x78, (byte) 0xE1, 0x00, 0x00, 0x00, 0x01, 0xC},
            {(byte) 0xCC, 0x00, '!', (byte) 0xFF, (byte) 0xAA, (byte) 0xFF, (byte) 0xAA, (byte) 0xAA, 0x66, 0x66, 0x66, 0x00, 0x00, 0x78, (byte) 0xE1, 0x00, 0x00, 0x00, 0x01, 0xC}
    };
    private static final byte[] LAST_COMMAND = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Holds one entry per group position; the SCN branch indexes it by the group's index in
     * mGroupList.
     */
    private static final byte[] ON_OFF_BUTTON_CODE = {0x00, 0x13, 0x53, 0x70};


    private Context mContext;
    private String mType;
    private List<Group> mGroupList;
    private BluetoothDevice mBluetoothDevice;
    private boolean mWithToggle;
    private ProgramListener mProgramListener;
    /**
     * Only addCommand fills this list during doInBackground, and sendCommands reads it in order.
     * An AsyncTask instance can be executed only once, so the list starts empty for each run.
     */
    private List<byte[]> mCommands;
    private BLEControl mBLEControl;
    private Random mRandom;

    public ProgramTask(Context context, String type, List<Group> groupList, BluetoothDevice bluetoothDevice, boolean withToggle, ProgramListener programListener) {
        mContext = context;
        mType = type;
        mGroupList = groupList;
        mBluetoothDevice = bluetoothDevice;
        mWithToggle = withToggle;
        mProgramListener = programListener;
        mCommands = new ArrayList<>();
        mBLEControl = BLEControl.get();
        mRandom = new Random();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        addCommand(CMD_FACTORY_RESET);
        // Cloned so the byte writes below change only this run's command, not the shared static
        // template.
        byte[] cmdSetRidTime = CMD_SET_RID_TIME.clone();
        // Index 8 gets a value from 192 to 255, since nextInt(64) gives 0 to 63 and 192 is added;
        // indices 9 and 10 get any byte value.
        cmdSetRidTime[8] = (byte) (mRandom.nextInt(64) + 192);
        cmdSetRidTime[9] = (byte) (mRandom.nextInt(256));
        cmdSetRidTime[10] = (byte) (mRandom.nextInt(256));
        // The time count becomes eight uppercase hex digits, split into four bytes, most
        // significant first, at indices 14 to 17. For example, 0x12AB34CD becomes 0x12, 0xAB,
        // 0x34, 0xCD.
        final String timeCount = String.format("%08X", BLEUtils.getTimeCount());
        int ridTime = 0;
        for (int i = 0; i < 4; i++) {
            ridTime = Integer.parseInt(timeCount.substring(i * 2, i * 2 + 2), 16);
            cmdSetRidTime[i + 14] = (byte) ridTime;
        }
        addCommand(cmdSetRidTime);
        for (int i = 0; i < mGroupList.size(); i++) {
            Group group = mGroupList.get(i);
            if (group != null) {
                String ridHex = group.getId();
                String channel = group.getChannel();
                boolean hasDim = false;
                byte[] dimLevel = new byte[]{(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA};
                try {
                    List<Number> lastValues = group.getLastValues();
                    // Maps each channel digit '1' to '4' to dim slot 0 to 3 and multiplies that
                    // slot's last value by 255; other characters are ignored. For example, channel
                    // "13" with values 0.5 at slot 0 and 1.0 at slot 2 gives 127 and 255, and 255
                    // is stored as byte -1.
                    if (lastValues != null && lastValues.size() > 0) {
                        float[] values = Utilities.toArray(lastValues);
                        for (int j = 0; j < channel.length(); j++) {
                            int c = channel.charAt(j);
                            int d = c - '0' - 1;
                            if (d >= 0 && d < 4) {
                                int value = (int) (values[d] * 255);
                                dimLevel[d] = (byte) value;
                            }
                        }
                        // hasDim becomes true once a non-empty lastValues list is read, even if no
                        // channel digit matched, so the untouched 0xAA defaults are then written
                        // too.
                        hasDim = true;
                    }
                } catch (Exception e) {
                    Logger.e(e, "Failed to get last value");
                }
                // A type other than DMB, SCN or TNL adds no group commands, which leaves only the
                // two opening commands and the final all-zero one.
                if (mType.equals("DMB")) {
                    byte[][] cmds = Utilities.copy(CMD_DIMMER_GROUP);
                    addAllCommands(ridHex, cmds, dimLevel, hasDim);
                } else if (mType.equals("SCN")) {
                    byte[][] cmds = Utilities.copy(CMD_SCENE);
                    // Without toggle only the first scene row is kept, because the copy loop
                    // clones rows 0 to length minus 2.
                    if (!mWithToggle) {
                        byte[][] sceneCmds = new byte[cmds.length - 1][];
                        for (int j = 0; j < sceneCmds.length; j++) {
                            sceneCmds[j] = cmds[j].clone();
                        }
                        cmds = sceneCmds;
                    }

                    for (int j = 0; j < cmds.length; j++) {
                        // Byte 1 numbers the commands across groups as j + 1 + i * rows. For
                        // example, with two rows, the group at index 1 gets 3 and 4 unless it is
                        // the last group. The very last command of the last group gets 0xFF
                        // instead.
                        if (i == mGroupList.size() - 1 && j == cmds.length - 1) {
                            cmds[j][1] = (byte) 0xFF;
                        } else {
                            cmds[j][1] = (byte) (j + 1 + i * cmds.length);
                        }

                        cmds[j][13] = ON_OFF_BUTTON_CODE[i];
                        cmds[j][19] = 15;
                        // Without toggle, bytes 3 and 14 of each row are overwritten as well.
                        if (!mWithToggle) {
                            cmds[j][3] = 0x00;
                            cmds[j][14] = 0x20;
                        }
                    }

                    addAllCommands(ridHex, cmds, dimLevel, hasDim);

                } else if (mType.equals("TNL")) {
                    byte[][] cmds = Utilities.copy(CMD_TUNNABLE_GROUP);
                    addAllCommands(ridHex, cmds, dimLevel, hasDim);
                }
            }
        }
        addCommand(LAST_COMMAND);

        sendCommands();
        return true;
    }

    private void addAllCommands(String ridHex, byte[][] commands, byte[] dimLevel, boolean hasDim) {
        // Each two-character slice of ridHex, from position 0 to 5, goes through
        // BLEByteUtil.stringToInt and lands at index 8, 9 or 10 of every command. ridHex therefore
        // needs at least six characters, or substring throws.
        for (int j = 0; j <= 2; j++) {
            int ridInt = BLEByteUtil.stringToInt(ridHex.substring(j * 2, j * 2 + 2));
            for (int k = 0; k < commands.length; k++) {
                commands[k][j + 8] = (byte) ridInt;
            }
        }
        for (int j = 0; j < commands.length; j++) {
            // Dim levels go into indices 4 to 7 of the first command only, and only when hasDim is
            // set.
            if (j == 0 && hasDim) {
                for (int k = 0; k < dimLevel.length; k++) {
                    commands[j][k + 4] = dimLevel[k];
                }
            }
            addCommand(commands[j]);
        }
    }

    private void addCommand(byte[] cmd) {
        mCommands.add(cmd);
    }

    /**
     * Sends on the task's background thread and sleeps 200 ms after each write, including the
     * last. An interrupt during the sleep is swallowed, and sending continues.
     */
    private void sendCommands() {
        printCommands();
        for (int i = 0; i < mCommands.size(); i++) {
            byte[] cmd = mCommands.get(i);
            Utilities.sendCommand(mBLEControl, mBluetoothDevice.getAddress(), cmd);
            try {
                Thread.sleep(200L);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Logs each queued command as one line of 0x-prefixed hex bytes, in send order, before
     * anything is sent.
     */
    private void printCommands() {
        String commandsString = "";
        for (byte[] command : mCommands) {
            for (int i = 0; i < command.length; i++) {
                String b = "0x" + String.format("%02X", command[i]) + ", ";
                commandsString += b;
            }
            commandsString += "\n";
        }
        Logger.d(commandsString);
    }

    /**
     * programDone is called whenever doInBackground returns, which is always with true; no
     * per-command result reaches the listener.
     */
    @Override
    protected void onPostExecute(final Boolean result) {
        if (mProgramListener != null) {
            mProgramListener.programDone();
        }
    }

    public interface ProgramListener {
        void programDone();
    }
}
