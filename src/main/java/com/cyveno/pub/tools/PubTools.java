/*
 * Static helpers for the web layer: trimming and number parsing with defaults, current-time
 * strings, DOM creation, conversion between Document and String, GBK-aware truncation and servlet
 * output. viewPage is the rendering path: it picks gzip or zip compression from Accept-Encoding,
 * loads an XSL stylesheet from the servlet context and transforms a Document into the response as
 * GB2312 HTML. showErrorPage builds a one-element Document that describes an error and a browser
 * action, then renders it through viewPage. The DOM, rendering and truncation methods catch their
 * own exceptions and print the stack trace instead of throwing.
 */
package com.cyveno.pub.tools;

import java.io.File;
import java.io.StringReader;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 公共工具类
 *
 */
public class PubTools {

    /**
     * 自定义的trim
     */
    public static String trim(String oldVar) {
        // Null becomes an empty string, so callers can use the result without a null check.
        if (oldVar == null) {
            return "";
        } else {
            return oldVar.trim();
        }
    }

    /**
     * 格式化字符串
     */
    public static int strToInt(String stringVar, int defaultint) {
        int intVar = 0;
        // Null or blank input yields the default; other input is parsed after trimming, so " 42 "
        // gives 42 while "4.2" throws NumberFormatException to the caller.
        if (stringVar == null || stringVar.trim().equals("")) {
            intVar = defaultint;
        } else {
            intVar = Integer.parseInt(stringVar.trim());
        }
        return intVar;
    }

    public static double strToDouble(String stringVar, double defaultDouble) {
        double doubleVar = 0.00;
        if (stringVar == null || stringVar.trim().equals("")) {
            doubleVar = defaultDouble;
        } else {
            doubleVar = Double.parseDouble(stringVar.trim());
        }
        return doubleVar;
    }

    /**
     * 获得当前日期格式为：YYYYMMDDHHMM
     */
    public static String getServerTime() {
        java.util.Date d = new java.util.Date();
        // Formats to the minute as 12 digits in the JVM default time zone; a new SimpleDateFormat
        // per call avoids sharing that class across threads.
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyyMMddHHmm");
        return sdf.format(d);
    }

    /**
     * 获得当前日期格式为：YYYY-MM-DD HH:MM:SS
     */
    public static String getNowTime() {
        return PubTools.getNowTime("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 获得当前系统时间
     *
     * @param format 日期格式
     */
    public static String getNowTime(String format) {
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(format);
        java.util.Date now = new java.util.Date();
        return sdf.format(now);
    }

    /**
     * 去除\r换行符
     */
    public static String del_r(String inSql) {
        String outSql = "";
        // The input is trimmed first (null becomes empty), then every carriage return is dropped
        // while newlines stay, so " a\r\nb " becomes "a\nb".
        String trimSql = trim(inSql);
        char[] cTrimSql = trimSql.toCharArray();
        for (int i = 0; i < cTrimSql.length; i++) {
            if (cTrimSql[i] != '\r') {//删除\r字符
                outSql += cTrimSql[i];
            }
        }
        return outSql;
    }

    /**
     * 数字转字符串
     *
     */
    public static String intToString(int intVar) {
        // Any value under 10, negatives included, gets the prefix: 7 gives "07", 12 gives "12", -3
        // gives "0-3".
        if (intVar < 10) {
            return "0" + intVar;
        } else {
            return intVar + "";
        }
    }


    /**
     * 获得一个新的顶级节点值
     */
    public static Document getDocument() {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);//创建一个感知NameSpace 的解析器工厂
            DocumentBuilder db = dbf.newDocumentBuilder();//取得DocumentBuilder 实例

            return db.newDocument();
        } catch (Exception ex) {
            ex.printStackTrace();
            // Returns null on failure, so callers must check before building on the result.
            return null;
        }
    }

    /**
     * 将Document和格式文件，通过OutputStream输出给Response
     */
    public static void viewPage(HttpServletRequest request, HttpServletResponse response,
                                Document tmpDom, String xslStylePath) {
        try {
            response.setContentType("text/html");//设置ContentType,设置输出格式
            java.io.OutputStream out = response.getOutputStream();
            // The header may be absent; turning null into empty makes both checks below fail, so
            // the output stays uncompressed.
            String acceptEncoding = request.getHeader("Accept-Encoding");
            if (acceptEncoding == null) {
                acceptEncoding = "";
            }
            // The check is a plain substring match, and gzip wins when the header lists both
            // encodings.
            if (acceptEncoding.indexOf("gzip") != -1) {
                response.setHeader("Content-Encoding", "gzip");
                out = new GZIPOutputStream(out);
            } else if (acceptEncoding.indexOf("compress") != -1) {
                response.setHeader("Content-Encoding", "x-compress");
                // A ZipOutputStream accepts data only after an entry is opened, so all transformed
                // output goes into that single entry.
                out = new ZipOutputStream(out);
                ((ZipOutputStream) out).putNextEntry(new ZipEntry("meanless name"));
            }
            if (out == null && xslStylePath == null) {
                throw new Exception();
            }
            // getResourceAsStream expects a path starting with a slash, so
            // "template/pub/ErrorMsg.xsl" becomes "/template/pub/ErrorMsg.xsl". A null or empty
            // path throws here and ends in the 500 branch.
            if (xslStylePath.substring(0, 1).equals("/") == false) {//增加前缀“／”
                xslStylePath = "/" + xslStylePath;
            }
            //显示xsl
            TransformerFactory transFact = TransformerFactory.newInstance();
            // getSession() creates a session when the request has none.
            ServletContext servletContext = request.getSession().getServletContext();
            java.io.InputStream in = servletContext.getResourceAsStream(xslStylePath);
            Transformer trans = transFact.newTransformer(new StreamSource(in));
            trans.setOutputProperty(OutputKeys.ENCODING, "gb2312");
            DOMSource source = new DOMSource(tmpDom);
            StreamResult dest = new StreamResult(out);
            trans.transform(source, dest);
            in.close();
            out.flush();
            // Closing finishes the gzip or zip stream and writes its trailer, which completes the
            // compressed body.
            out.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            // Once output has been committed, setting the status may no longer reach the client.
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * 出错提示窗口
     */
    public static void showErrorPage(HttpServletRequest request, HttpServletResponse response, String ex_message, String dealType) {
        try {
            Document viewResultDoc = getDocument();
            Element tmpE = viewResultDoc.createElement("root");
            viewResultDoc.appendChild(tmpE);
            if (ex_message == null || ex_message.trim().equals("")) {
                ex_message = "错误原因不明";//如果报错未明，先显示如下信息
            }
            tmpE.setAttribute("ERR_MSG", ex_message);//错误内容

            // dealType selects the JavaScript stored in DEAL_ACTION. Codes 0001 to 0003 go back in
            // the self, parent or top window, 0004 to 0006 close those windows, and 0007 sends the
            // top window to the context root. A null dealType throws NullPointerException, which
            // the catch below takes, so no page is written.
            if (dealType.equals("0001")) {
                tmpE.setAttribute("DEAL_DESC", "当前窗口返回上页");
                tmpE.setAttribute("DEAL_ACTION", "self.history.back();");
            } else if (dealType.equals("0002")) {
                tmpE.setAttribute("DEAL_DESC", "父窗口返回上页");
                tmpE.setAttribute("DEAL_ACTION", "parent.history.back();");
            } else if (dealType.equals("0003")) {
                tmpE.setAttribute("DEAL_DESC", "顶级窗口返回上页");
                tmpE.setAttribute("DEAL_ACTION", "top.history.back();");
            } else if (dealType.equals("0004")) {
                tmpE.setAttribute("DEAL_DESC", "当前窗口关闭");
                tmpE.setAttribute("DEAL_ACTION", "self.window.close();");
            } else if (dealType.equals("0005")) {
                tmpE.setAttribute("DEAL_DESC", "父窗口关闭");
                tmpE.setAttribute("DEAL_ACTION", "parent.window.close();");
            } else if (dealType.equals("0006")) {
                tmpE.setAttribute("DEAL_DESC", "顶级窗口关闭");
                tmpE.setAttribute("DEAL_ACTION", "top.window.close();");
            } else if (dealType.equals("0007")) {
                tmpE.setAttribute("DEAL_DESC", "返回登录页面");
                tmpE.setAttribute("DEAL_ACTION", "top.window.location.href='" + request.getContextPath() + "/'");
            } else {
                tmpE.setAttribute("DEAL_DESC", "关闭本页");
                tmpE.setAttribute("DEAL_ACTION", "top.window.close();");
                tmpE.setAttribute("ERR_MSG", "异常处理类使用不当");
            }
            tmpE.setAttribute("DEAL_TYPE", dealType);
            PubTools.viewPage(request, response, viewResultDoc, "template/pub/ErrorMsg.xsl");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 节点转成字符串
     */
    public static String docToStr(Document doc) {
        String out = null;
        try {
            java.io.StringWriter writer = new java.io.StringWriter();
            // An identity transformer copies the DOM to text unchanged. Because the target is a
            // StringWriter, GB2312 mainly affects the encoding named in the XML declaration. The
            // method returns null if the transform fails.
            javax.xml.transform.Transformer LocalTransformer = javax.xml.transform.TransformerFactory.newInstance().newTransformer();
            java.util.Properties outFormat = LocalTransformer.getOutputProperties();
            outFormat.setProperty(OutputKeys.ENCODING, "GB2312");//设置编码方式
            outFormat.setProperty(OutputKeys.INDENT, "yes");//是否换行输出
            LocalTransformer.setOutputProperties(outFormat);
            LocalTransformer.transform(new DOMSource(doc), new StreamResult(writer));
            out = writer.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return out;
    }

    /**
     * 把字符串转化成Document类型的数据
     */
    public static Document strToDoc(String in) {
        Document doc = null;
        try {
            // Parses by running an identity transform from a StringReader into an empty Document
            // rather than through a DocumentBuilder.
            Document tmpDoc = getDocument();
            TransformerFactory tsfmFactory = TransformerFactory.newInstance();
            //禁止访问外部DTD和样式表
            tsfmFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            tsfmFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
            Transformer tsfm = tsfmFactory.newTransformer();
            // Malformed or null input throws here, and because doc is assigned only after success,
            // the method returns null rather than a partly filled document.
            tsfm.transform(new StreamSource(new StringReader(in)), new DOMResult(tmpDoc));
            doc = tmpDoc;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return doc;
    }

    /**
     * 得到一段字符串的子串
     * @return java.lang.String
     */
    public static String getSubChar(String str, int subSLength, String slipString) {
        //兼容HTML的特效语言
        String strReturn = "";
        try {
            // jishu counts GBK bytes used so far: 2 for each character that encodes to two bytes,
            // 1 for any other.
            int jishu = 0, charlength = 0;
            // An empty str is returned unchanged. A null str throws NullPointerException, which
            // the catch turns into an empty result, and a limit of zero or less returns only
            // slipString.
            if (str.getBytes("GBK").length <= 0) {
                return str;
            }
            if (subSLength <= 0) {
                return slipString;
            }
            //截取字符串之前转换掉<
            str = str.replaceAll("&lt;", "<");
            // Entities are decoded before counting so each one counts as a single character;
            // "&lt;" counts 1 byte, not 4.
            str = str.replaceAll("&gt;", ">");
            str = str.replaceAll("&amp;", "&");
            str = str.replaceAll("&nbsp;", " ");
            str = str.replaceAll("&quot;", "\"");
            str = str.replaceAll("&#146;", "\'");
            if (str.getBytes("GBK").length > subSLength) {//如果分割字符串长度小于原始字符串，则需要做分割操作
                for (int i = 0; i < str.length(); i++) {
                    String strTmp = str.substring(i, i + 1);
                    strReturn = strReturn + strTmp;
                    charlength = strTmp.getBytes("GBK").length;
                    if (charlength == 2) {
                        jishu += 2;
                    } else
                        jishu++;
                    // With a limit of 5 and slipString "...", "中文ab中" counts 2, 4, 5 and yields
                    // "中文a...". A double-byte character can pass the limit: a limit of 3 on "中文"
                    // counts 2, 4 and keeps both characters.
                    if (jishu >= subSLength) {//大于或者等于截取长度
                        strReturn = strReturn + slipString;
                        break;//终止循环
                    }
                }
            } else {
                strReturn = str;
            }
            //截取完字符之后再转换去掉中文特效
            strReturn = strReturn.replaceAll("&", "&amp;");
            strReturn = strReturn.replaceAll("<", "&lt;");
            strReturn = strReturn.replaceAll(">", "&gt;");
            strReturn = strReturn.replaceAll("\"", "&quot;");
            strReturn = strReturn.replaceAll("\'", "&#146;");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strReturn;
    }

    /**
     * 判断文件是否存在
     */
    public static boolean isFileExist(String path) {
        File f = new File(path);
        return f.isFile();
    }
}
