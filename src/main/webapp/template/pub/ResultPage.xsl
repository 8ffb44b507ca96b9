<?xml version="1.0" encoding="UTF-8"?>
<!-- Result pop-up of ViewErrPop: the error information that the forwarding page put in "requestInfo". -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html"/>
  <xsl:template match="/">
    <html>
      <head><title>处理结果</title></head>
      <body>
        <p><xsl:value-of select="root/@ERR_MSG"/></p>
        <input type="button" value="{root/@DEAL_DESC}" onclick="{root/@DEAL_ACTION}"/>
      </body>
    </html>
  </xsl:template>
</xsl:stylesheet>
