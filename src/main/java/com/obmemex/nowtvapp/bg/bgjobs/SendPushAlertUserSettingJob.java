/*
 * Uploads this device's push-alert setting to the push-alert server as XML, then either stores the
 * setting locally or schedules a retry, depending on the reply. run drives the chain:
 * getUserSettingInXML builds the document from UserSettings, Constants and NowIDLoginStatus,
 * postToServer sends it as one form field, and parseResult reads StatusCode from the XML reply
 * through getNodeValue. The UserSetting object is created lazily in run and is written only after
 * the server call has been tried.
 */
package com.obmemex.nowtvapp.bg.bgjobs;

import android.text.TextUtils;

import com.selnelix.util.AppLog;
import com.selnelix.util.Constants;
import com.selnelix.util.HTTPClient;
import com.selnelix.util.LibUtil;
import com.selnelix.util.Strings;
import com.selnelix.util.XmlWriter;
import com.obmemex.nowid.NowIDLoginStatus;
import com.obmemex.nowtvapp.common.AppConstants;
import com.obmemex.nowtvapp.common.Job;
import com.obmemex.nowtvapp.common.UserSettings;
import com.obmemex.nowtvapp.common.jrenum.ResErrNum;
import com.obmemex.nowtvapp.utils.UserSetting;

import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * This should be run on background thread
 */
@Deprecated
public class SendPushAlertUserSettingJob {
    private Job job;

    private UserSetting.UserSettingType type;

    /**
     * Created by run only when still null, so a value assigned before run is kept.
     */
    UserSetting userSetting;

    public SendPushAlertUserSettingJob(Job job) {
        this.job = job;
    }

    public int run() {
        InputStream is = null;
        boolean ok = false;
        try {
            Job.killScheduledJob(job.getJobType());
            if (userSetting == null) {
                userSetting = new UserSetting(Constants.getApplication());
            }
            is = postToServer(getUserSettingInXML());
            if (is != null) {
                ok = parseResult(is);
            }
            // With alerts on and StatusCode 0, the on flag is saved. With alerts off and a failed
            // post, the off flag is saved anyway. With alerts on and a failed post, nothing is
            // saved and a copy of the job is sent again after 300000 ms, which is five minutes.
            if (ok) {
                userSetting.setPushAlertOn(UserSettings.isPushAlertEnable());
                userSetting.save(type);
            } else if (!UserSettings.isPushAlertEnable()) {
                // push-notification users turn off, we need to inform backend
                // assume backend had received
                userSetting.setPushAlertOn(UserSettings.isPushAlertEnable());
                userSetting.save(type);
            } else {
                // retry in 5 minutes
                job.copy().sendDelay(300000L);
            }
        } finally {
            // Runs whether run finishes normally or leaves early through an exception.
            LibUtil.close(is);
        }
        // The result is a ResErrNum ordinal and is OK only when the server answered StatusCode 0.
        // The turned-off case above therefore still returns UNKNOWN_ERR even though the setting
        // was saved.
        return (ok ? ResErrNum.OK : ResErrNum.UNKNOWN_ERR).ordinal();
    }

    private String getUserSettingInXML() {
        StringWriter strWriter = new StringWriter();
        XmlWriter xml = new XmlWriter(strWriter);

        // Language is en or zh_TW from UserSettings.isEng, and PushAlertOn is Y or N from
        // UserSettings.isPushAlertEnable at the moment the XML is built.
        xml.beginTag(AppConstants.PAlertXmlTag.UserSetting.name())
                .tagAndVal(AppConstants.PAlertXmlTag.DeviceToken.name(), Constants.getDeviceId())
                .tagAndVal(AppConstants.PAlertXmlTag.DeviceType.name(), Constants.getDeviceType())
                .tagAndVal(AppConstants.PAlertXmlTag.Platform.name(), "Android")
                .tagAndVal(AppConstants.PAlertXmlTag.AppId.name(), "3")
                .tagAndVal(AppConstants.PAlertXmlTag.AlertHours.name(), "1")
                .tagAndVal(AppConstants.PAlertXmlTag.Language.name(),
                        UserSettings.isEng() ? "en" : "zh_TW")
                .tagAndVal(AppConstants.PAlertXmlTag.PushAlertOn.name(), UserSettings.isPushAlertEnable() ? "Y" : "N")
                .tagAndVal("AppVersion", AppConstants.appVersion)
        ;

        // A null STB device ID omits the Logins element entirely, while an empty one still writes
        // Logins but skips the UDID Login inside it.
        if (UserSettings.getSTBDeviceUniqueID() != null) {
            xml.beginTag(AppConstants.PAlertXmlTag.Logins.name());

            if (!TextUtils.isEmpty(UserSettings.getSTBDeviceUniqueID()))
                xml.beginTag(AppConstants.PAlertXmlTag.Login.name())
                        .tagAndVal(AppConstants.PAlertXmlTag.LoginType.name(),
                                "UDID")
                        .tagAndVal(AppConstants.PAlertXmlTag.LoginID.name(),
                                UserSettings.getSTBDeviceUniqueID())
                        .endTag(AppConstants.PAlertXmlTag.Login.name());

            // An FSA Login is added only when the FSA is non-empty and not "N/A" in any letter
            // case, so Logins can hold zero, one or two Login entries.
            if (!TextUtils.isEmpty(NowIDLoginStatus.getInstance().getFsa()) && !"N/A".equalsIgnoreCase(NowIDLoginStatus.getInstance().getFsa()))
                xml.beginTag(AppConstants.PAlertXmlTag.Login.name())
                        .tagAndVal(AppConstants.PAlertXmlTag.LoginType.name(),
                                "FSA")
                        .tagAndVal(AppConstants.PAlertXmlTag.LoginID.name(),
                                NowIDLoginStatus.getInstance().getFsa())
                        .endTag(AppConstants.PAlertXmlTag.Login.name());

            xml.endTag(AppConstants.PAlertXmlTag.Logins.name());
        }

        xml.endTag(AppConstants.PAlertXmlTag.UserSetting.name());

        String ret = strWriter.toString();
        LibUtil.close(strWriter);
        AppLog.d("upload XML:");
        AppLog.d(ret);

        return ret;
    }

    private InputStream postToServer(String xmlBody) {
        List<NameValuePair> body = new ArrayList<NameValuePair>();
        // The whole XML document travels as the value of a single form field named XML.
        body.add(new BasicNameValuePair("XML", xmlBody));
        return HTTPClient.httpPostStream(AppConstants.PUSHALERT_SAVESETTING_URL, body);
    }

    private boolean parseResult(InputStream is) {
        try {
            DocumentBuilderFactory docFact = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFact.newDocumentBuilder();
            Document docDom = docBuilder.parse(is);

            String statusCode = Strings.getStringOrEmpty(
                    getNodeValue(docDom, AppConstants.PAlertXmlTag.StatusCode.name()));
            AppLog.d("UserSetting server: StatusCode = " + statusCode);
            // Success needs a non-empty StatusCode that Strings.toInt turns into 0: "0" passes,
            // while a missing StatusCode element becomes an empty string and fails. For any other
            // code, StatusDesc is only logged when present.
            if (!Strings.isNullOrEmpty(statusCode) && Strings.toInt(statusCode, -1) == 0) {
                return true;
            } else {
                String statusDesc = getNodeValue(docDom, AppConstants.PAlertXmlTag.StatusDesc.name());
                if (!Strings.isNullOrEmpty(statusDesc)) {
                    AppLog.d("StatusDesc = " + statusDesc);
                }
            }
        } catch (Exception e) {
            // Parse and I/O errors are logged and turned into a false result, which run treats
            // like a failed post.
            AppLog.d(e.getMessage());
        }
        return false;
    }

    /**
     * Returns the value of the first child of the first element with this tag, e.g. "0" for
     * <StatusCode>0</StatusCode>. It returns null when no such element exists or the element has
     * no children.
     */
    private String getNodeValue(Document docDom, String tagName) {
        String strValue = null;
        NodeList nodeList = docDom.getElementsByTagName(tagName);

        if (nodeList != null && nodeList.getLength() != 0) {
            // return the first node only
            NodeList childs = nodeList.item(0).getChildNodes();

            if (childs != null && childs.getLength() != 0) {
                // return the node value
                strValue = childs.item(0).getNodeValue();
            }
        }

        return strValue;
    }
}
