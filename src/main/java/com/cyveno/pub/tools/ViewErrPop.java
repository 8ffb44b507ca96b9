/*
 * Servlet that overrides service, so it answers every HTTP method by reading the Document in
 * request attribute requestInfo and rendering it through ResultPage.xsl with PubTools.viewPage.
 */
package com.cyveno.pub.tools;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;

/**
 * 展现错误信息
 */
public class ViewErrPop extends HttpServlet {
    private static final long serialVersionUID = 1L;

    public void service(HttpServletRequest request, HttpServletResponse response) {
        try {
            Document requestDoc = (Document) request.getAttribute("requestInfo");
            PubTools.viewPage(request, response, requestDoc, "/template/pub/ResultPage.xsl");//显示页面
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
