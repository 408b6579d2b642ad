/*
 * Exports the contents of a UDDI version 2 registry to disk, grouped by publisher and then by
 * business entity. A constructor resolves which registry to query and looks up the keys of a fixed
 * set of tModel names. It then builds a map from each publisher name to its providers, and every
 * export method reads that map. For each publisher, exportPublisher builds one document of the
 * publisher's own tModels, then one document per provider. The file or zip writer remaps selected
 * tModel keys in each provider document and stores the results as tModelDetails.xml and
 * per-provider businessServices.xml. main parses the command line and runs an export for each
 * chosen registry.
 */
package pelbetor.ri.asf.sa.export;

import pelbetor.ri.asf.sa.uddi.ClassificationSchemeNames;
import pelbetor.ri.asf.sa.uddi.ExtSOAPFactory;
import pelbetor.ri.asf.sa.uddi.ProviderDetails;
import pelbetor.ri.asf.sa.uddi.TModelDetails;
import pelbetor.ri.asf.sa.uddi.UDDIDetails;
import pelbetor.ri.asf.sa.uddi.UDDIQuery;
import pelbetor.ri.asf.sa.uddi.soap.SOAPUDDIToolkitIF;
import pelbetor.ri.asf.sa.uddi.soap.SOAPUDDIToolkitV2;
import pelbetor.ri.util.ExtString;
import pelbetor.ri.xml.ExtXMLElement;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.PosixParser;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;

/**
 * Exports a UDDI to a local file system with files organized by publisher / businessEntity.
 */
public class Exporter {
    /**
     * Publisher name whose tModels are exported to the zip by a full registry tModel search when
     * no provider belongs to it.
     */
    public static final String RG_SVC = "svc-rg";

    /**
     * Registry being exported; every lookup and SOAP call goes through it, so it must be set
     * before addTModelName or setPublishers run.
     */
    private UDDIDetails uddiDetails;
    /**
     * Publisher name, with any domain prefix removed, mapped to the providers it owns; rebuilt by
     * setPublishers and read by every export method.
     */
    private Map<String, List<ProviderDetails>> publisherMap;
    /**
     * Keys of the tModels found by name; they seed the candidate tModel set of each publisher
     * export.
     */
    private List<String> exportTModelKeys;

    /**
     * The uddi prefix is declared on each resources root so copied UDDI elements keep it; the root
     * itself sits in the extensions namespace with no prefix.
     */
    private Namespace uddiNS = Namespace.getNamespace("uddi", "urn:uddi-org:api_v2");
    private Namespace apiV2ExtensionsNS = Namespace.getNamespace(
        "urn:uddi-microsoft-com:api_v2_extensions");

    /**
     * Only creates the key list; uddiDetails and publisherMap stay null here, so the other
     * constructors chain to it and then fill them.
     */
    public Exporter() {
        this.exportTModelKeys = new ArrayList<>();
    }

    public Exporter(String uddi) throws SOAPException, MalformedURLException, IOException,
            JDOMException {
        this();
        this.uddiDetails = null;
        if (uddi.equalsIgnoreCase("production") || uddi.equalsIgnoreCase("prod")) {
            this.uddiDetails = UDDIDetails.PROD_UDDIDETAILS;
        } else if (uddi.equalsIgnoreCase("test")) {
            this.uddiDetails = UDDIDetails.TEST_UDDIDETAILS;
        } else if (uddi.equalsIgnoreCase("development") || uddi.equalsIgnoreCase("dev")) {
            this.uddiDetails = UDDIDetails.DEV_UDDIDETAILS;
        } else if (uddi.toLowerCase().startsWith("http")) {
            // Errors from building the URL or the details are wrapped, so callers see one
            // IOException type that names the input.
            try {
                this.uddiDetails = new UDDIDetails(new URL(uddi), null);
            } catch (Exception ex) {
                throw new IOException("Unable to determine UDDI from " + uddi, ex);
            }
        } else {
            try {
                this.uddiDetails = new UDDIDetails(new URL("http://" + uddi + "/uddipublic/inquire.asmx"), null);
            } catch (Exception ex) {
                throw new IOException("Unable to determine UDDI from " + uddi, ex);
            }
        }
        // Reached only if a branch left the details null; stopping here keeps later calls from
        // dereferencing it.
        if (this.uddiDetails == null) {
            throw new IOException("Unable to determine UDDI from " + uddi);
        }
        // Key lookup must follow registry resolution because addTModelName queries uddiDetails;
        // names that don't resolve are dropped.
        this.addTModelNames(new String[]{ "AIG Entity Table Definition", "HTML Definition", "TreeNodesXML Definition",
                    "QueryTreeNodes Definition", "AIG Entity Property Definition", "AIG ProjectView Definition",
                    "MSExcel XML Definition"});
        // Publishers are loaded last, so the object is ready for export once construction returns.
        this.setPublishers();
    }

    /**
     * Same setup as the string constructor, but with the registry supplied directly and not
     * checked for null.
     */
    public Exporter(UDDIDetails uddiDetails) throws SOAPException, MalformedURLException,
            IOException, JDOMException {
        this();
        this.uddiDetails = uddiDetails;
        this.addTModelNames(new String[]{ "AIG Entity Table Definition", "HTML Definition", "TreeNodesXML Definition",
                    "QueryTreeNodes Definition", "AIG Entity Property Definition", "AIG ProjectView Definition",
                    "MSExcel XML Definition"});
        this.setPublishers();
    }

    /**
     * Looks names up one by one in array order; a failing name does not stop the rest.
     */
    public void addTModelNames(String[] tModelNames) {
        for (String tModelName : tModelNames) {
            this.addTModelName(tModelName);
        }
    }

    /**
     * Adds the key only when the lookup returns a valid tModel; any exception is caught and that
     * name skipped. Repeated names can add the same key twice, which the set in exportPublisher
     * collapses.
     */
    public void addTModelName(String tModelName) {
        try {
            TModelDetails tModel = TModelDetails.getTModelDetailsByName(this.uddiDetails, tModelName);
            if (tModel.isValid()) {
                this.exportTModelKeys.add(tModel.getKey());
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Replaces the map on each call, grouping every provider returned by UDDIQuery under its
     * publisher.
     */
    public void setPublishers() throws JDOMException, MalformedURLException, IOException,
            SOAPException {
        this.publisherMap = new HashMap<>();
        UDDIQuery uddiQuery = new UDDIQuery(this.uddiDetails);
        List<ProviderDetails> providers = uddiQuery.getProviders();
        for (ProviderDetails provider : providers) {
            String publisher = provider.getPublisher();
            if (publisher.indexOf('\\') > 0) {
                publisher = publisher.split("\\\\", 2)[1];
            }
            // The first provider of a publisher creates its list; later ones append, keeping the
            // order UDDIQuery returned.
            if (!this.publisherMap.containsKey(publisher)) {
                this.publisherMap.put(publisher, new ArrayList<ProviderDetails>());
            }
            this.publisherMap.get(publisher).add(provider);
        }
    }

    /**
     * Chooses zip or folder output; both write under baseDir but in different layouts.
     */
    public void exportPublishers(File baseDir, boolean zip) throws JDOMException, SOAPException,
            IOException {
        if (zip) {
            this.exportPublishers2Zip(baseDir);
        } else {
            this.exportPublishers2Files(baseDir);
        }
    }

    /**
     * Writes into baseDir/host/publisher@host for each publisher; unlike the zip path, it adds no
     * RG_SVC tModel export.
     */
    public void exportPublishers2Files(File baseDir) throws JDOMException, SOAPException,
            IOException {
        for (String publisher : this.publisherMap.keySet()) {
            this.exportPublisher2Files(publisher, new File(baseDir, this.uddiDetails.getHost()));
        }
    }

    public void exportPublishers2Zip(File baseDir) throws JDOMException, SOAPException, IOException {
        // The folder tree is created first because FileOutputStream does not create missing
        // parents.
        if (!baseDir.isDirectory() && (baseDir.mkdirs() == false)) {
            throw new IOException("Unable to make output folder " + baseDir);
        }
        // One archive per registry, named after its host; an existing file of that name is
        // overwritten.
        File exportFile = new File(baseDir, this.uddiDetails.getHost() + ".zip");
        // try-with-resources closes the zip stream first, which writes the archive directory; an
        // exception mid-loop leaves a partial archive on disk.
        try (FileOutputStream exportOut = new FileOutputStream(exportFile);
                ZipOutputStream exportZipOut = new ZipOutputStream(exportOut)) {
            for (String publisher : this.publisherMap.keySet()) {
                this.exportPublisher2Zip(this.uddiDetails.getHost(), publisher, exportZipOut);
            }
            // When RG_SVC owns no provider, it has no entry yet, so its tModels come from a full
            // search. If it owned providers, its tModelDetails.xml is already written, and a
            // second entry with that name would be rejected by the zip stream.
            if (!this.publisherMap.containsKey(RG_SVC)) {
                this.exportAllPublisherTModels2Zip(this.uddiDetails.getHost(), RG_SVC, exportZipOut);
            }
        }
    }

    /**
     * Entries are laid out as host/publisher/tModelDetails.xml plus
     * host/publisher/name.key/businessServices.xml per provider. This relies on exportPublisher
     * placing the tModel document at index 0.
     */
    public void exportPublisher2Zip(String host, String publisher, ZipOutputStream exportZipOut)
            throws JDOMException, SOAPException, IOException {
        String baseEntryDir = host + "/" + publisher;
        List<Document> exportDocs = this.exportPublisher(publisher);
        Document tModelResourcesDoc = exportDocs.get(0);
        exportZipOut.putNextEntry(new ZipEntry(baseEntryDir + "/tModelDetails.xml"));
        // The pretty-printed text is encoded as UTF-8 because the zip stream takes raw bytes.
        exportZipOut.write(ExtXMLElement.toPrettyString(tModelResourcesDoc).getBytes("UTF-8"));
        exportZipOut.closeEntry();
        for (int i = 1; i < exportDocs.size(); i++) {
            Document providerServicesDoc = exportDocs.get(i);
            // Key remapping returns a copy, so the document in the list is left unchanged.
            providerServicesDoc = this.processProviderServicesDoc(providerServicesDoc);
            // The first name and the business key together form the folder name, so two providers
            // with the same name still get distinct entries.
            String providerName = this.uddiDetails.getUDDISOAPToolkit().getSingleNodeValue(
                "/msext:resources/uddi:businessDetail/uddi:businessEntity/uddi:name[1]",
                providerServicesDoc);
            String providerKey = this.uddiDetails.getUDDISOAPToolkit().getSingleNodeValue(
                "/msext:resources/uddi:businessDetail/uddi:businessEntity/@businessKey",
                providerServicesDoc);
            String fileName = ExtString.getSafeFileName(providerName) + "." +
                ExtString.getSafeFileName(providerKey);
            exportZipOut.putNextEntry(new ZipEntry(baseEntryDir + "/" + fileName + "/" +
                "businessServices.xml"));
            exportZipOut.write(ExtXMLElement.toPrettyString(providerServicesDoc).getBytes("UTF-8"));
            exportZipOut.closeEntry();
        }
    }

    /**
     * Writes only the tModel entry, with no provider entries, for a publisher that has none.
     */
    public void exportAllPublisherTModels2Zip(String host, String publisher, ZipOutputStream exportZipOut)
            throws JDOMException, SOAPException, IOException {
        String baseEntryDir = host + "/" + publisher;
        Document tModelResourcesDoc = exportAllPublisherTModels(publisher);
        exportZipOut.putNextEntry(new ZipEntry(baseEntryDir + "/tModelDetails.xml"));
        exportZipOut.write(ExtXMLElement.toPrettyString(tModelResourcesDoc).getBytes("UTF-8"));
        exportZipOut.closeEntry();
    }

    /**
     * Returns the publisher's tModel document first, then one resources document per provider in
     * map order. It throws IOException for a publisher not in the map and makes one registry call
     * per candidate tModel key.
     */
    public List<Document> exportPublisher(String publisher) throws JDOMException, SOAPException,
            IOException {
        List<Document> exportDocs = new ArrayList<>();
        log("Exporting publisher " + publisher + "@" + this.uddiDetails.getHost());
        // Copies the configured keys so additions for this publisher don't leak into
        // exportTModelKeys or into later publishers.
        Set<String> publish_tModelKeys = new HashSet<>(this.exportTModelKeys);
        // Every classification scheme's version 2 key is a candidate too; only those owned by this
        // publisher reach the output.
        for (ClassificationSchemeNames classificationScheme : ClassificationSchemeNames.values()) {
            publish_tModelKeys.add(ClassificationSchemeNames.getKey(classificationScheme, 2));
        }
        List<ProviderDetails> publisherProviders = this.publisherMap.get(publisher);
        if (publisherProviders == null) {
            throw new IOException("No publisher " + publisher);
        }
        for (ProviderDetails provider : publisherProviders) {
            // Each provider receives the shared set before the tModel loop, so any keys it adds
            // are fetched below.
            provider.addReferencedTModelKeys(publish_tModelKeys);
            // Wraps the provider's own entry element in a resources root so each document can be
            // written on its own.
            Element providerServicesEl = new Element("resources", this.apiV2ExtensionsNS);
            providerServicesEl.addNamespaceDeclaration(this.uddiNS);
            providerServicesEl.addContent(provider.getEntryElement());
            Document providerServicesDoc = new Document(providerServicesEl);
            exportDocs.add(providerServicesDoc);
        }
        Element tModelResourcesEl = new Element("resources", this.apiV2ExtensionsNS);
        tModelResourcesEl.addNamespaceDeclaration(this.uddiNS);
        Element tModelDetailsEl = null;
        // Set iteration order is unspecified, so the order of tModels in the output can differ
        // between runs.
        for (String tModelKey : publish_tModelKeys) {
            TModelDetails tModel = new TModelDetails(this.uddiDetails, tModelKey);
            String tModelPublisher = tModel.getPublisher();
            // tModels with no publisher are skipped; the others get the same domain stripping as
            // setPublishers so that names compare alike.
            if (tModelPublisher != null) {
                if (tModelPublisher.indexOf('\\') > 0) {
                    tModelPublisher = tModelPublisher.split("\\\\", 2)[1];
                }
                if (tModelPublisher.equals(publisher)) {
                    // The first matching tModel's entry element becomes the container, and later
                    // matches add only a clone of their tModel child, giving one detail element
                    // with all tModels. With no match, the document is an empty resources root.
                    if (tModelDetailsEl == null) {
                        tModelDetailsEl = tModel.getEntryElement();
                        tModelResourcesEl.addContent(tModelDetailsEl);
                    } else {
                        Element tModelEl = (Element)tModel.getEntryElement().getChild("tModel", this.uddiNS).clone();
                        tModelDetailsEl.addContent(tModelEl);
                    }
                }
            }
        }
        // Inserted at index 0 after the providers were added, which both writers rely on.
        exportDocs.add(0, new Document(tModelResourcesEl));
        return exportDocs;
    }

    /**
     * Finds every registry tModel with a find_tModel name search of %, then keeps those whose
     * publisher matches, merged as in exportPublisher. Each tModel costs a further details call.
     */
    public Document exportAllPublisherTModels(String publisher) throws JDOMException, SOAPException,
            IOException {
        log("Exporting publisher tModels " + publisher + "@" + this.uddiDetails.getHost());
        SOAPConnection connection = ExtSOAPFactory.getSOAPConnection();
        SOAPMessage soapRequest = this.uddiDetails.getUDDISOAPToolkit().createSoapRequest("find_tModel",
            "name", "%");
        SOAPMessage soapResponse = connection.call(soapRequest, this.uddiDetails.getInquireURI());
        // The response is serialised to bytes and reparsed so it can be handled as a JDOM
        // document.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        soapResponse.writeTo(out);
        out.close();
        Document tModelListDoc = new Document(
            this.uddiDetails.getUDDISOAPToolkit().extractMessageFromSoapResponse(
            ExtXMLElement.toDocument(new ByteArrayInputStream(out.toByteArray()))));
        List<Element> tModelInfoEls = this.uddiDetails.getUDDISOAPToolkit().getNodes(
            "/uddi:tModelList/uddi:tModelInfos/uddi:tModelInfo", tModelListDoc);
        Element tModelResourcesEl = new Element("resources", this.apiV2ExtensionsNS);
        tModelResourcesEl.addNamespaceDeclaration(this.uddiNS);
        Element tModelDetailsEl = null;
        for (Element tModelInfoEl : tModelInfoEls) {
            // The key is read from each tModelInfo's own attribute, relative to that element.
            String tModelKey = this.uddiDetails.getUDDISOAPToolkit().getSingleNodeValue("@tModelKey",
                tModelInfoEl);
            TModelDetails tModel = new TModelDetails(this.uddiDetails, tModelKey);
            String tModelPublisher = tModel.getPublisher();
            if (tModelPublisher != null) {
                if (tModelPublisher.indexOf('\\') > 0) {
                    tModelPublisher = tModelPublisher.split("\\\\", 2)[1];
                }
                if (tModelPublisher.equals(publisher)) {
                    if (tModelDetailsEl == null) {
                        tModelDetailsEl = tModel.getEntryElement();
                        tModelResourcesEl.addContent(tModelDetailsEl);
                    } else {
                        Element tModelEl = (Element)tModel.getEntryElement().getChild("tModel", this.uddiNS).clone();
                        tModelDetailsEl.addContent(tModelEl);
                    }
                }
            }
        }
        return new Document(tModelResourcesEl);
    }

    /**
     * Creates outDir/publisher@host and one subfolder per provider named after its first name and
     * key, writing the same documents as the zip path.
     */
    public void exportPublisher2Files(String publisher, File outDir) throws JDOMException,
            SOAPException, IOException {
        File publisherDir = new File(outDir, publisher + "@" + this.uddiDetails.getHost());
        // Checking isDirectory first keeps an existing folder from being treated as a failed
        // mkdirs.
        if (!publisherDir.isDirectory() && (publisherDir.mkdirs() == false)) {
            throw new IOException("Unable to make output folder " + publisherDir);
        }
        List<Document> exportDocs = this.exportPublisher(publisher);
        Document tModelResourcesDoc = exportDocs.get(0);
        ExtXMLElement.write(tModelResourcesDoc, new File(publisherDir, "tModelDetails.xml"));
        for (int i = 1; i < exportDocs.size(); i++) {
            Document providerServicesDoc = exportDocs.get(i);
            providerServicesDoc = this.processProviderServicesDoc(providerServicesDoc);
            String providerName = this.uddiDetails.getUDDISOAPToolkit().getSingleNodeValue(
                "/msext:resources/uddi:businessDetail/uddi:businessEntity/uddi:name[1]",
                providerServicesDoc);
            String providerKey = this.uddiDetails.getUDDISOAPToolkit().getSingleNodeValue(
                "/msext:resources/uddi:businessDetail/uddi:businessEntity/@businessKey",
                providerServicesDoc);
            File providerDir = new File(publisherDir, ExtString.getSafeFileName(providerName) + "." +
                ExtString.getSafeFileName(providerKey));
            if (!providerDir.isDirectory() && (providerDir.mkdirs() == false)) {
                throw new IOException("Unable to make output folder " + providerDir);
            }
            ExtXMLElement.write(providerServicesDoc, new File(providerDir, "businessServices.xml"));
        }
    }

    /**
     * SpecialCase: Some tModel keys must be fixed/converted.
     * @param providerServicesDoc a providerServicesDoc representation.
     * @return Updated providerServicesDoc with any keys converted.
     * @throws JDOMException
     */
    private Document processProviderServicesDoc(Document providerServicesDoc)
            throws JDOMException {
        // Works on a clone, so the caller's document stays unchanged.
        Document updatedProviderServicesDoc = (Document)providerServicesDoc.clone();
        // Maps a tModel key found in tModelInstanceInfo elements to the key written in its place.
        Map<String, String> convertTModelKeyMap = new HashMap<>();
        convertTModelKeyMap.put("uuid:0c8cb791-32bf-4dcc-b4fe-d7f784edf336", "uuid:df69769b-7619-4471-8253-69cc2b062ec1");
        convertTModelKeyMap.put("uuid:21b8f345-8b23-4dc4-bf3b-f7383746c3e6", "uuid:0d529ff2-5139-4cea-a724-615d5ff37284");
        convertTModelKeyMap.put("uuid:9a13fe4a-8648-410c-b1c9-f75c2698b9d2", "uuid:e4e86a61-2911-4d1a-8a2e-148c04867481");
        convertTModelKeyMap.put("uuid:b259c47f-389a-40de-8098-36a3ca835ad1", "uuid:2a69d903-8572-4f33-9d20-2ccc8db7a834");
        convertTModelKeyMap.put("uuid:408ca551-d2da-46b4-a0b8-d28e1ed7f20d", "uuid:a6286d93-f990-46d2-8374-caac6b683270");
        convertTModelKeyMap.put("uuid:95807b77-febe-4cab-9e7c-3f6b1e8c9bac", "uuid:e64c3e7a-74ab-4354-9141-ee6572442508");
        convertTModelKeyMap.put("uuid:c3f5c9cc-bfb7-4ddf-a833-708e01ebf18c", "uuid:c3f5c9cc-bfb7-4ddf-a833-708e01ebf18c");
        convertTModelKeyMap.put("uuid:9f6ac258-ea4e-41a3-8bd9-81d8eede2144", "uuid:7f5cea4f-1034-4d3f-977a-712d5f3a675c");
        convertTModelKeyMap.put("uuid:555ef09d-d25e-4e26-805b-f01a812c7fe5", "uuid:54ea67ef-21a7-44b9-b0e1-d7c3a6af61af");
        convertTModelKeyMap.put("uuid:d50003b3-a613-4a69-9cfb-a37d01a2d814", "uuid:d50003b3-a613-4a69-9cfb-a37d01a2d814");

        convertTModelKeyMap.put("uuid:bb029f02-a1c1-4f1e-b01a-c0f04c2bf308", "uuid:bb029f02-a1c1-4f1e-b01a-c0f04c2bf308");
        convertTModelKeyMap.put("uuid:403eb8df-90c2-4414-b753-cdad741728c4", "uuid:403eb8df-90c2-4414-b753-cdad741728c4");
        convertTModelKeyMap.put("uuid:888cce28-ddbb-47cb-a5d8-40dd95625d54", "uuid:888cce28-ddbb-47cb-a5d8-40dd95625d54");
        convertTModelKeyMap.put("uuid:23cce504-73d3-4720-97eb-896f65a0518c", "uuid:23cce504-73d3-4720-97eb-896f65a0518c");
        convertTModelKeyMap.put("uuid:e01662a8-f938-45ad-a241-010e805ccbca", "uuid:e01662a8-f938-45ad-a241-010e805ccbca");

        convertTModelKeyMap.put("uuid:9b9b545b-fe22-4b9d-aca1-89185fd4f437", "uuid:71d69b67-7647-4db3-a09e-067606708732");
        convertTModelKeyMap.put("uuid:48dd4c86-c63e-41f4-8da8-8dd229cc0602", "uuid:50f161de-1e53-425a-99bf-62a40044f8e7");
        convertTModelKeyMap.put("uuid:43be0062-108a-432c-ba30-e70a71a66d30", "uuid:43be0062-108a-432c-ba30-e70a71a66d30");
        convertTModelKeyMap.put("uuid:6c41e2cd-c767-416d-b8d3-1ad7dfec5909", "uuid:6c41e2cd-c767-416d-b8d3-1ad7dfec5909");
        convertTModelKeyMap.put("uuid:af8c8fd4-88c6-4b97-9f6e-3bdc4801cd0a", "uuid:be36a5be-4511-4ffa-b18f-c607fac83e58");
        // A separate version 2 toolkit evaluates the XPath, apart from the registry's own toolkit.
        SOAPUDDIToolkitIF uddiTK = new SOAPUDDIToolkitV2();
        for (String convertFromKey : convertTModelKeyMap.keySet()) {
            String convertToKey = convertTModelKeyMap.get(convertFromKey);
            // Matches tModelInstanceInfo elements at any depth whose tModelKey equals the source
            // key exactly, case included.
            String xpath = String.format("//uddi:tModelInstanceInfo[@tModelKey='%s']", convertFromKey);
            List<Element> tModelInstanceInfoEls = uddiTK.getNodes(xpath, updatedProviderServicesDoc);
            for (Element tModelInstanceInfoEl : tModelInstanceInfoEls) {
                // Only the tModelKey attribute changes; the rest of each element is kept.
                tModelInstanceInfoEl.setAttribute("tModelKey", convertToKey);
            }
        }
        return updatedProviderServicesDoc;
    }

    /**
     * <p>
     * Simple logger. </p>
     * @param msg Message to log.
     */
    private static void log(String msg) {
        System.out.println(msg);
    }

    /**
     * Runs the command-line export: -o gives the base folder, and -h gives a comma-separated list
     * of registries or all. Each run writes into a subfolder named by the current time in
     * ddMMMyyyy-HH.mm.ss form.
     */
    public static void main(String[] args) throws Exception {
        // With no arguments, a built-in output folder and all registries are used, so the required
        // -o option is present.
        if (args.length == 0) {
            args = new String[]{"-o", "/Development/UDDI/Exports", "-h", "all"};
        }
        // OptionBuilder keeps its settings in static state, so each sequence of calls must end
        // with create before the next option begins.
        Options options = new Options();
        OptionBuilder.withArgName("Output");
        OptionBuilder.hasArg();
        OptionBuilder.isRequired();
        OptionBuilder.withDescription("Base output directory for export");
        options.addOption(OptionBuilder.create("o"));
        OptionBuilder.withArgName("Hosts");
        OptionBuilder.hasArg();
        OptionBuilder.withDescription("Name of the host to export (dev | test | prod)");
        options.addOption(OptionBuilder.create("h"));
        CommandLineParser parser = new PosixParser();
        CommandLine cmd = parser.parse(options, args);
        String outputDir = cmd.getOptionValue("o");
        String hosts = cmd.getOptionValue("h", "all");
        // Zip output is always chosen from the command line.
        boolean zip = true;
        // hosts defaults to all, so the else branch runs when -h is missing or equals all in any
        // case.
        if (ExtString.hasLength(hosts) && !ExtString.equalsIgnoreCase(hosts, "all")) {
            for (String host : hosts.split(",")) {
                // The folder name is computed per host, so hosts in one run can land in different
                // folders if the time changes between them.
                SimpleDateFormat format = new SimpleDateFormat("ddMMMyyyy-HH.mm.ss");
                File outDir = new File(outputDir + "/" + format.format(new Date()));
                log("Exporting " + host.trim() + " to " + outDir);
                Exporter exporter = new Exporter(host.trim());
                exporter.exportPublishers(outDir, zip);
            }
        } else {
            SimpleDateFormat format = new SimpleDateFormat("ddMMMyyyy-HH.mm.ss");
            File outDir = new File(outputDir + "/" + format.format(new Date()));
            log("Exporting ALL to " + outDir);
            // All three registries share one timestamped folder, and each zip is named after its
            // registry's host.
            Exporter exporter = new Exporter("dev");
            exporter.exportPublishers(outDir, zip);
            exporter = new Exporter("test");
            exporter.exportPublishers(outDir, zip);
            exporter = new Exporter("prod");
            exporter.exportPublishers(outDir, zip);
        }
    }
}
