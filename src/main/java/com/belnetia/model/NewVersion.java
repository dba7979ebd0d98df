/*
 * Checks a remote version file and, when it reports a higher versionCode than the installed app,
 * offers to download and install a new package. checkVersion downloads and parses the version file
 * on a background runner and hands the result to a callback on the UI thread. update builds that
 * callback, compares codes and shows a confirmation dialog that leads to downNew. downFile is the
 * shared download routine: it shows a progress dialog, streams the file in the background,
 * installs it on success and closes its dialogs on every path. The three cache paths below are
 * shared by these methods.
 */
package com.belnetia.model;

import android.content.Context;

import com.df.global.Func1;
import com.df.global.Http;
import com.df.global.MsgException;
import com.df.global.Sys;
import com.belnetia.teamin.vm.Dialog_download;
import com.belnetia.teamin.vm.Dialog_invite;

import java.io.File;

/**
 * 新版本更新
 */
public class NewVersion {
    /**
     * Cache paths are built by appending a file name to Sys.getCacheDir(), so the version file and
     * both packages sit together in the app cache.
     */
    static String versionFile = Sys.getCacheDir() + "teamin_version.txt";
    static String appFile = Sys.getCacheDir() + "teamin.apk";
    static String appZZB = Sys.getCacheDir() + "zzb.apk";

    public static class Version {
        /** 代码ver */
        public int versionCode = 0;
        /** 版本名称 */
        public String versionName = "";
        /** 描述 */
        public String content = "";
    }

    public static void checkVersion(final Func1<Version> res) {
        Var.runDown(new Runnable() {
            @Override
            public void run() {
                try {
                    // The old copy is deleted first, so the read below cannot parse a version file
                    // left from an earlier check.
                    new File(versionFile).delete();
                    Http.downloadFile("http://www.vendor.example/android/teamin_version.txt", versionFile, null, true);
                    String json = Sys.ReadAllText(new File(versionFile));
                    final Version v = Sys.convertToObject(json, Version.class);
                    // A null parse result skips the callback, and any exception is only logged, so
                    // the caller gets no call at all when the check fails.
                    if (v != null) {
                        Sys.runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                res.run(v);
                            }
                        });
                    }
                } catch (Exception e) {
                    Sys.logErrNoMsg(e);
                }
            }
        });
    }

    public static void update(final Context cont) {
        checkVersion(new Func1<Version>() {
            @Override
            public void run(final Version res) {
                // A dialog appears only for a strictly higher code: remote 12 against installed 11
                // prompts, while 11 against 11 does nothing.
                if (res.versionCode > Sys.getVerCode()) {
                    final Dialog_invite di = new Dialog_invite(cont);
                    String txt = "发现新版本" + res.versionName + " 是否更新?";
                    // The description is added on a new line only when it is non-empty.
                    if (!Sys.isEmpty(res.content))
                        txt += "\r\n" + res.content;
                    di.show(txt, new Runnable() {
                        @Override
                        public void run() {
                            downNew(cont, res);
                        }
                    });
                }
            }
        });
    }

    public static void downFile(final Context cont, String dialogContent, final String url, final String file) {
        final Dialog_download dialogDown = new Dialog_download(cont);
        dialogDown.show(dialogContent);
        // The cancel-confirmation dialog is created before the download starts so the final
        // cleanup step can close it together with the progress dialog.
        final Dialog_invite dialogCalcel = new Dialog_invite(cont);
        dialogDown.setOnCancel(new Runnable() {
            @Override
            public void run() {
                // Cancelling asks for confirmation first; confirming closes the progress dialog,
                // which makes the progress callback below return false.
                dialogCalcel.show("取消下载?", new Runnable() {
                    @Override
                    public void run() {
                        dialogDown.close();
                        dialogCalcel.close();
                    }
                });
            }
        });
        Var.runDown(new Runnable() {
            @Override
            public void run() {
                try {
                    Http.downloadFile(url, file, new Http.Prog() {
                        @Override
                        public boolean run(long transferSize, final long fileSize) {
                            // The product is taken in long arithmetic before dividing: 512 of 2048
                            // bytes gives 51200 / 2048 = 25 percent, where dividing first would
                            // truncate to 0.
                            final int percent = (int) (100 * transferSize / fileSize);
                            // The progress callback runs on the download thread, so the dialog
                            // update is posted to the UI thread.
                            Sys.runOnUi(new Runnable() {
                                @Override
                                public void run() {
                                    dialogDown.setInfo(Sys.getByte(fileSize) + "  " + percent + "%", percent);
                                }
                            });
                            // The callback's return value reports whether the progress dialog is
                            // still showing.
                            return dialogDown.isShowing();
                        }
                    }, true);
                    // Installation is reached only when downloadFile returns without throwing.
                    Sys.runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            Sys.installApp(cont, file);
                        }
                    });
                } catch (MsgException e) {
                    // A MsgException carries text meant for the user and is shown as is; any other
                    // failure gets a generic message.
                    Sys.msg(e.getMessage());
                } catch (Exception e) {
                    Sys.msg("下载失败!");
                }
                // Runs after success and after either catch, closing both dialogs.
                Sys.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        dialogDown.close();
                        dialogCalcel.close();
                    }
                });
            }
        });
    }

    public static void downNew(final Context cont, Version ver) {
        // A leftover temp file is kept only when the settings record it for the same versionCode;
        // a temp file from any other version is deleted.
        File oldFile = new File(appFile + ".temp");
        if (oldFile.exists())
            if (Var.getSetting().downVersionCode != ver.versionCode) {
                oldFile.delete();
            }
        // The target versionCode is saved before downloading, so the next call can tell whether an
        // existing temp file matches.
        Var.getSetting().downVersionCode = ver.versionCode;
        Var.saveSetting();
        downFile(cont, "正在下载团队说...", "http://vendor.example/android/vendor.apk", appFile);
    }

    /**
     * Uses the same download-and-install flow as downNew but skips the version bookkeeping.
     */
    public static void downZZB(final Context cont) {
        downFile(cont, "正在下掌中宝...", "http://www.partner.example/3g/zzb.apk", appZZB);
    }
}
