<?xml version="1.0" encoding="UTF-8"?>
<!-- Result transform (result2XMLSpec) of Compound Lookup: compound record to compound summary; minPurity is an XSLT parameter. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="xml" indent="yes"/>
	<xsl:param name="minPurity" select="0"/>
	<xsl:template match="/Compound">
		<CompoundSummary id="{@id}">
			<Label><xsl:value-of select="concat(Name, ' (', Formula, ')')"/></Label>
			<LotCount><xsl:value-of select="count(Lots/Lot[@purity &gt;= number($minPurity)])"/></LotCount>
		</CompoundSummary>
	</xsl:template>
</xsl:stylesheet>
