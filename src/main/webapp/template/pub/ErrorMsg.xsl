<?xml version="1.0" encoding="UTF-8"?>
<!-- Error page of PubTools.showErrorPage: the message and a button that carries out the action. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html"/>
  <xsl:template match="/">
    <html>
      <head><title>错误信息</title></head>
      <body>
        <p><xsl:value-of select="root/@ERR_MSG"/></p>
        <input type="button" value="{root/@DEAL_DESC}" onclick="{root/@DEAL_ACTION}"/>
      </body>
    </html>
  </xsl:template>
</xsl:stylesheet>
