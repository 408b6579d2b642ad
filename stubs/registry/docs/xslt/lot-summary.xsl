<?xml version="1.0" encoding="UTF-8"?>
<!-- Result transform (result2XMLSpec) of Compound Lot Export: a compound's lots to a lot summary. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="xml" indent="yes"/>
	<xsl:template match="/Lots">
		<LotSummary compound="{@compound}" lots="{count(Lot)}">
			<xsl:for-each select="Lot">
				<Lot id="{@id}" amount="{concat(@amount, ' ', @unit)}"/>
			</xsl:for-each>
		</LotSummary>
	</xsl:template>
</xsl:stylesheet>
