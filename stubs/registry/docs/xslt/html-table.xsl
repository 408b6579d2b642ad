<?xml version="1.0" encoding="UTF-8"?>
<!-- HTML Definition (result2HTMLSpec): any result whose document element holds rows of elements, as an HTML table. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html"/>
	<xsl:template match="/*">
		<table>
			<xsl:for-each select="*">
				<tr>
					<xsl:for-each select="@*|*">
						<td><xsl:value-of select="."/></td>
					</xsl:for-each>
				</tr>
			</xsl:for-each>
		</table>
	</xsl:template>
</xsl:stylesheet>
