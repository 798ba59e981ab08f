/*
 * Writes one OpenAPI 3.0.0 YAML document per REST service in the generation context's REST
 * registry, streaming everything through a single YamlWriter whose object, list, key and item
 * calls are each balanced by a later end. The generate method writes info, servers and tags, then
 * the paths section, where generateOperationParameter describes each operation's input and marks
 * operations as binary, skipped or validated in sets that the later components pass reads. The
 * components pass then writes request, response, entity, enum and validation schemas. writeType
 * and writeType2 turn type ids into schema fragments and record in a shared set which extra shared
 * schemas must be appended at the end.
 */
package com.evtavan.xtrip.common.gen.swagger;

import com.evtavan.xtrip.common.gen.GenerationContext;
import com.evtavan.xtrip.common.gen.YamlWriter;
import com.evtavan.xtrip.common.meta.EntityType;
import com.evtavan.xtrip.common.meta.EnumItem;
import com.evtavan.xtrip.common.meta.EnumType;
import com.evtavan.xtrip.common.meta.MetaRegistry;
import com.evtavan.xtrip.common.meta.rest.RestCollection;
import com.evtavan.xtrip.common.meta.rest.RestEntityType;
import com.evtavan.xtrip.common.meta.rest.RestEnumItem;
import com.evtavan.xtrip.common.meta.rest.RestEnumType;
import com.evtavan.xtrip.common.meta.rest.RestMap;
import com.evtavan.xtrip.common.meta.rest.RestMetaRegistry;
import com.evtavan.xtrip.common.meta.rest.RestMetaRegistryHelper;
import com.evtavan.xtrip.common.meta.rest.RestProperty;
import com.evtavan.xtrip.common.meta.rest.RestService;
import com.evtavan.xtrip.common.meta.rest.RestServiceGroup;
import com.evtavan.xtrip.common.meta.rest.RestServiceOperation;
import com.evtavan.xtrip.common.model.BaseEntity;
import com.evtavan.xtrip.common.model.dict.BaseDictionary;
import com.evtavan.xtrip.common.util.TextUtil;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import static com.evtavan.xtrip.common.util.TextUtil.nonBlank;

/**
 * Holds no fields: all working state lives in locals of generate, so one instance can be reused
 * across calls.
 */
public class SwaggerCodeGen {

    /**
     * prefix is put in front of each service id to name its output folder, and lang selects the
     * language that RestMetaRegistryHelper.joinStrings uses when joining titles and documentation.
     * An IllegalArgumentException for an unknown type, or any writer failure, stops the whole run.
     */
    public void generate(GenerationContext ctx, String prefix, String lang) throws Exception {
        // One writer serves every service; beginFile and endFile bracket each document, so nothing
        // may be left open between services.
        YamlWriter writer = new YamlWriter();
        RestMetaRegistry registry = ctx.getRestMetaRegistry();
        MetaRegistry modelRegistry = ctx.getMetaRegistry();

        // Each service gets its own folder and file: with prefix "api-" and id "orders" the output
        // is api-orders/orders.yaml under the output folder.
        for (RestService service : registry.getServices().values()) {
            String id = service.getId();
            File dir = new File(ctx.getOutFolder(), prefix + id);
            dir.mkdirs();

            File file = new File(dir, id + ".yaml");
            writer.beginFile(file);

            writer.property("openapi", "3.0.0");

            writer.object("info");

            // Documentation is joined with spaces and stripped of markup tags by getDescription;
            // the title below is only joined, so any tags in a title are written as they stand.
            String description = getDescription(RestMetaRegistryHelper.joinStrings(" ", service.getDocumentation(), lang));
            if(nonBlank(description))
                writer.property("description", description);

            writer.property("version", "latest");

            String serviceTitle = RestMetaRegistryHelper.joinStrings(" ", service.getTitle(), lang);
            if (nonBlank(serviceTitle))
                writer.property("title", serviceTitle);

            writer.end();

            writer.list("servers");
            // The server URL is a fixed local host and port followed by the service path, so the
            // generated documents point at a local server.
            writer.property("url", "https://localhost:9090/" + service.getPath());
            writer.end();

            //TODO определить есть ли Validate и на его основе составить tags
            // -------------------------- begin TAGS
            if (!service.getGroups().isEmpty()) {
                // Tags are written only when the service has groups; each group's id becomes a tag
                // name, matching the single tag each operation below takes from its group id.
                writer.list("tags");
                for (RestServiceGroup group : service.getGroups().values()) {
                    writer.item();
                    writer.property("name", group.getId());
                    writer.property("description", RestMetaRegistryHelper.joinStrings(" ", group.getTitle(), lang));
                }
                writer.end();
            }
            // -------------------------- end TAGS

            // -------------------------- begin PATHS
            writer.object("paths");
            // Collects the shared schema tokens ("error-response", "messages", "dictionary",
            // "reference" and the validation schemas) plus model enum ids referenced while
            // writing; the tail of components emits exactly these, so such schemas appear only
            // when something points at them.
            Collection<String> types = new HashSet<>();
            // Groups operations by path in a TreeMap, so paths are written in sorted order and
            // methods sharing a path, such as a GET and a POST on "orders", land under one
            // "/orders" entry.
            Map<String, List<RestServiceOperation>> paths = service.getOperations().values().stream().collect(
                    Collectors.groupingBy(RestServiceOperation::getPath, TreeMap::new, Collectors.toList()));
            // These three sets are filled while paths are written and read while components are
            // written, so the paths section must come first: binaryRequests get a FormDataRequest
            // schema, skipRequest gets no Request schema, validatedResponses get a
            // ValidatedResponse schema.
            Set<RestServiceOperation> binaryRequests = new HashSet<>();
            Set<RestServiceOperation> skipRequest = new HashSet<>();
            Set<RestServiceOperation> validatedResponses = new HashSet<>();
            for (Map.Entry<String, List<RestServiceOperation>> entry : paths.entrySet()) {
                writer.object("/" + entry.getKey());
                // Operations of this path that also need a sibling "/validate" path; it is reset
                // per path so the extra path is written right after the one it belongs to.
                Set<RestServiceOperation> validatedOperation = new HashSet<>();
                for (RestServiceOperation operation : entry.getValue()) {
                    // The HTTP method becomes the lower-case operation key, e.g. "POST" becomes
                    // "post"; the original case still matters in generateOperationParameter, which
                    // compares it with "GET".
                    writer.object(operation.getMethod().toLowerCase());
                    writer.list("tags");
                    writer.item();
                    // Each operation carries exactly one tag, its group id.
                    writer.property(operation.getGroupId());
                    writer.end();
                    String title = getDescription(RestMetaRegistryHelper.joinStrings(" ", operation.getTitle(), lang));
                    if (nonBlank(title))
                        writer.property("summary", title);
                    String description1 = getDescription(RestMetaRegistryHelper.joinStrings(" ", operation.getDocumentation(), lang));
                    if (nonBlank(description1))
                        writer.property("description", description1);
                    writer.property("operationId", operation.getId());

                    RestServiceOperation.ParametersDescriptor params = operation.getParametersDescriptor();
                    RestServiceOperation.EntityDescriptor entity = operation.getEntityDescriptor();
                    // Writes either a parameters list or a requestBody into the open operation
                    // object and, as a side effect, may record the operation in binaryRequests or
                    // skipRequest.
                    generateOperationParameter(writer, registry, modelRegistry, types, binaryRequests, skipRequest, operation, params, entity, lang);
                    RestServiceOperation.ResultDescriptor result = operation.getResultDescriptor();
                    writer.object("responses");
                    // True when the parameter type or one of its ancestors is validatable; it also
                    // means a Response schema will exist, because the components pass applies the
                    // same test.
                    boolean hasValidation = isValidateble(registry, params);
                    // A "/validate" sibling is produced only when the operation names a validating
                    // route as well as having validatable parameters.
                    if (nonBlank(operation.getValidatingRouteId()) && hasValidation) {
                        validatedOperation.add(operation);
                    }
                    // With neither a result nor validation no Response schema is written, so the
                    // 200 entry has no content.
                    if (result == null && !hasValidation) {
                        writer.key("200");
                        writer.property("description", "OK");
                        writer.end();
                    } else {
                        writer.key("200");
                        writer.property("description", "OK");
                        writer.object("content");
                        // A BinaryData or DownloadableData result is announced under a download
                        // media type; every other response is JSON, and both point at the same
                        // Response schema name.
                        if (result != null &&
                                ("com.evtavan.xtrip.common.model.system.BinaryData".equals(result.getTypeId())
                                        || "com.evtavan.xtrip.common.model.system.DownloadableData".equals(result.getTypeId()))) {
                            writer.object("application/force-download");
                        } else {
                            writer.object("application/json");
                        }
                        writer.object("schema");
                        // The schema name is the capitalized operation id plus "Response"; the
                        // components pass builds the name the same way, so both places must stay
                        // in step.
                        String type = TextUtil.capitalize(operation.getId()) + "Response";
                        writer.property("$ref", "#/components/schemas/" + type);
                        writer.end();
                        writer.end();
                        writer.end();
                        writer.end();
                        // A 204 is added when there is no result at all (the validation-only case)
                        // or the result is optional, so an empty reply is documented.
                        if (null == result || result.isOptional()) {
                            writer.key("204");
                            writer.property("description", "OK");
                            writer.end();
                        }
                    }
                    // Every main operation gets a 400 response referring to "error-response";
                    // adding the token makes the components tail emit that schema.
                    writer.key("400");
                    writer.property("description", "Error");
                    writer.object("content");
                    writer.object("application/json");
                    writer.object("schema");
                    writer.property("$ref", "#/components/schemas/error-response");
                    types.add("error-response");
                    writer.end();
                    writer.end();
                    writer.end();
                    writer.end();
                    // These last two ends close responses and the method object opened for this
                    // operation.
                    writer.end();
                    writer.end();
                }
                // Closes the path object, because the validate path has to be a separate sibling
                // under paths.
                writer.end();
                if (!validatedOperation.isEmpty()) {
                    validatedResponses.addAll(validatedOperation);
                    // Example: validated operations on "orders" produce "/orders/validate"
                    // carrying the same methods.
                    writer.object("/" + entry.getKey() + "/validate");
                    for (RestServiceOperation operation : validatedOperation) {
                        writer.object(operation.getMethod().toLowerCase());
                        writer.list("tags");
                        writer.item();
                        writer.property(operation.getGroupId());
                        writer.end();
                        String title = getDescription(RestMetaRegistryHelper.joinStrings(" ", operation.getTitle(), lang));
                        if (nonBlank(title))
                            writer.property("summary", title);
                        String description1 = getDescription(RestMetaRegistryHelper.joinStrings(" ", operation.getDocumentation(), lang));
                        if (nonBlank(description1))
                            writer.property("description", description1);
                        // The "Validate" suffix keeps the operation id distinct from the main
                        // operation on the base path.
                        writer.property("operationId", operation.getId() + "Validate");
                        RestServiceOperation.ParametersDescriptor params = operation.getParametersDescriptor();
                        RestServiceOperation.EntityDescriptor entity = operation.getEntityDescriptor();
                        // Input is written again exactly as for the main operation, so the
                        // validate call takes the same request; the sets it updates already hold
                        // this operation.
                        generateOperationParameter(writer, registry, modelRegistry, types, binaryRequests, skipRequest, operation, params, entity, lang);

                        RestServiceOperation.ResultDescriptor result = operation.getResultDescriptor();
                        // The validate variant only has a 200 (plus an optional 204) pointing at
                        // the ValidatedResponse schema, and no 400 entry.
                        writer.object("responses");
                        writer.key("200");
                        writer.property("description", "OK");
                        writer.object("content");
                        writer.object("application/json");
                        writer.object("schema");
                        String type = TextUtil.capitalize(operation.getId()) + "ValidatedResponse";
                        writer.property("$ref", "#/components/schemas/" + type);
                        writer.end();
                        writer.end();
                        writer.end();
                        writer.end();
                        if (null == result || result.isOptional()) {
                            writer.key("204");
                            writer.property("description", "OK");
                            writer.end();
                        }

                        // Closes responses and then the method object.
                        writer.end();
                        writer.end();
                    }
                    // Closes the "/validate" path object.
                    writer.end();
                } // validatating oprations
            }
            writer.end();
            // -------------------------- end PATHS

            writer.object("components");
            writer.object("schemas");

            // A fixed Severity enum is always written because InformationMessage below refers to
            // it.
            writer.object("Severity");
            writer.property("type", "string");
            writer.list("enum");
            writer.item();
            writer.property("ERROR");
            writer.item();
            writer.property("INFO");
            writer.item();
            writer.property("WARNING");
            writer.end();
            writer.end();

            // Every enum of the REST registry is written for each service, whether used or not,
            // named by the part of its id after the last dot.
            for (RestEnumType enumType : registry.getEnums().values()) {
                writer.object(getTypeShortName(enumType.getId()));
                String description1 = RestMetaRegistryHelper.joinStrings(" ", enumType.getDocumentation(), lang);
                if (nonBlank(description1))
                    writer.property("description", getDescription(description1));
                writer.property("type", "string");
                writer.list("enum");
                for (RestEnumItem item : enumType.getItems().values()) {
                    writer.item();
                    writer.property(item.getId());
                }
                writer.end();
                writer.end();
            }

            // Second pass over the operations, now writing the schemas that the paths section
            // referred to by name.
            for (RestServiceOperation operation : service.getOperations().values()) {
                RestServiceOperation.ParametersDescriptor params = operation.getParametersDescriptor();
                RestServiceOperation.EntityDescriptor entity = operation.getEntityDescriptor();
                // GET operations with parameters and raw binary uploads are in skipRequest since
                // their input is not a JSON body, so no Request schema is written for them.
                if ((params != null || entity != null) && !skipRequest.contains(operation)) {
                    String type = TextUtil.capitalize(operation.getId()) + "Request";
                    writer.object(type);
                    writer.property("type", "object");
                    writer.object("properties");
                    if (params != null) {
                        // Parameters go under "parameters" and the entity under "entity";
                        // parameters use writeType2, which expects Java type names, while the
                        // entity uses writeType.
                        writer.object("parameters");
                        // A collection of parameters becomes an array whose items have the
                        // parameter type.
                        if (params.isCollection()) {
                            writer.property("type", "array");
                            writer.object("items");
                            writeType2(writer, params.getTypeId(), registry, modelRegistry, types);
                            writer.end();
                        } else {
                            writeType2(writer, params.getTypeId(), registry, modelRegistry, types);
                        }
                        writer.end();
                        writer.end();
                    }
                    if (entity != null) {
                        writer.object("entity");
                        writeType(writer, entity.getTypeId(), registry, modelRegistry, types);
                        writer.end();
                        writer.end();
                    }
                    writer.end();
                }

                // The operation entered binaryRequests only after its parameter type was found in
                // the REST registry with a binary property, so entityType below is not null.
                if (params != null && binaryRequests.contains(operation)) {
                    String binaryType = TextUtil.capitalize(operation.getId()) + "FormDataRequest";
                    writer.object(binaryType);
                    writer.property("type", "object");
                    RestEntityType entityType = registry.getEntities().get(params.getTypeId());
                    String entityDescription = RestMetaRegistryHelper.joinStrings(" ", entityType.getDocumentation(), lang);
                    if (nonBlank(entityDescription))
                        writer.property("description", getDescription(entityDescription));
                    writer.object("properties");
                    // Walks the type and its ancestors, flattening inherited members into one
                    // properties object instead of using allOf; the walk ends at the top or at an
                    // ancestor absent from the registry.
                    for (; entityType != null; entityType = entityType.getExtendsId() != null
                            ? registry.getEntities().get(entityType.getExtendsId())
                            : null) {
                        for (RestProperty prop : entityType.getProperties().values()) {
                            writer.object(prop.getId());

                            String propertyDescription = RestMetaRegistryHelper.joinStrings(" ", prop.getDocumentation(), lang);
                            if (nonBlank(propertyDescription))
                                writer.property("description", getDescription(propertyDescription));

                            // In a form body binary properties become raw file parts (format
                            // binary), whereas writeType would describe them as base64 strings.
                            if ("com.evtavan.xtrip.common.model.system.DownloadableData".equals(prop.getType())
                                    || "com.evtavan.xtrip.common.model.system.BinaryData".equals(prop.getType())) {
                                writer.property("type", "string");
                                writer.property("format", "binary");
                            } else {
                                writeType(writer, prop.getType(), registry, modelRegistry, types);
                            }
                            // Optional properties are marked nullable; the form schema writes no
                            // required list.
                            if (prop.isOptional())
                                writer.property("nullable", true);
                            writer.end();
                        }
                        for (RestCollection collection : entityType.getCollections().values()) {
                            writer.object(collection.getId());

                            String collectionDescription = RestMetaRegistryHelper.joinStrings(" ", collection.getDocumentation(), lang);
                            if (nonBlank(collectionDescription))
                                writer.property("description", getDescription(collectionDescription));

                            writer.property("type", "array");
                            writer.object("items");
                            writeType(writer, collection.getElementType(), registry, modelRegistry, types);
                            writer.end();

                            writer.end();
                        }
                        for (RestMap map : entityType.getMaps().values()) {
                            writer.object(map.getId());

                            String mapDescription = RestMetaRegistryHelper.joinStrings(" ", map.getDocumentation(), lang);
                            if (nonBlank(mapDescription))
                                writer.property("description", getDescription(mapDescription));

                            // Map members are written as plain objects with no value schema.
                            writer.property("type", "object");
                            //TODO set additional properties
                            writer.end();
                        }
                    }
                    writer.end();
                    writer.end();
                }

                RestServiceOperation.ResultDescriptor result = operation.getResultDescriptor();
                // Same test as in the paths section, so a Response schema is written exactly when
                // that section referred to one.
                boolean hasValidation = isValidateble(registry, params);
                if (result != null || hasValidation) {
                    String type = TextUtil.capitalize(operation.getId()) + "Response";
                    writer.object(type);
                    // A single binary result makes the whole response a binary string; a
                    // collection of binaries falls through to the object form with an array
                    // result.
                    if (result != null && !result.isCollection() && ("com.evtavan.xtrip.common.model.system.BinaryData".equals(result.getTypeId())
                            || "com.evtavan.xtrip.common.model.system.DownloadableData".equals(result.getTypeId()))) {
                        writer.property("type", "string");
                        writer.property("format", "binary");
                    } else {
                        writer.property("type", "object");
                        writer.object("properties");

                        if (result != null) {
                            writer.object("result");
                            if (result.isCollection()) {
                                writer.property("type", "array");
                                writer.object("items");
                                writeType2(writer, result.getTypeId(), registry, modelRegistry, types);
                                writer.end();
                            } else {
                                writeType2(writer, result.getTypeId(), registry, modelRegistry, types);
                            }
                            writer.end();
                        }

                        // hasValidation is only true for non-null params, so params can be read
                        // here.
                        if (hasValidation) {
                            writer.object("validatedParameters");
                            writer.property("$ref", "#/components/schemas/" + getTypeShortName(params.getTypeId()) + "ValidatedParameters");
                            writer.end();
                        }

                        // Every object-shaped response carries a messages list, and registering
                        // the token makes the shared "messages" schema appear.
                        writer.object("messages");
                        writer.property("$ref", "#/components/schemas/messages");
                        types.add("messages");
                        writer.end();

                        writer.end();
                    }
                    writer.end();
                }

                // Membership implies hasValidation was true for this operation, so params is not
                // null and its type names the ValidatedParameters schema.
                if (validatedResponses.contains(operation)) {
                    String type = TextUtil.capitalize(operation.getId()) + "ValidatedResponse";
                    writer.object(type);
                    writer.property("type", "object");
                    writer.object("properties");
                    writer.object("validatedParameters");
                    writer.property("$ref", "#/components/schemas/" + getTypeShortName(params.getTypeId()) + "ValidatedParameters");
                    writer.end();
                    writer.end();
                    writer.end();
                }
            }

            // InformationMessage
            writer.object("InformationMessage");
            writer.property("type", "object");
            writer.object("properties");
            writer.object("text");
            writer.property("type", "string");
            writer.end();
            writer.object("code");
            writer.property("type", "string");
            writer.end();
            writer.object("severity");
            writer.property("$ref", "#/components/schemas/Severity");
            writer.end();
            writer.end();
            writer.end();

            // Every entity in the REST registry gets a schema named after the last part of its id,
            // whether or not this service uses it.
            for (RestEntityType entity : registry.getEntities().values()) {
                writer.object(getTypeShortName(entity.getId()));

                String entityDescription = RestMetaRegistryHelper.joinStrings(" ", entity.getDocumentation(), lang);
                if (nonBlank(entityDescription))
                    writer.property("description", getDescription(entityDescription));

                boolean hasExtends = entity.getExtendsId() != null;
                // With a parent, the schema becomes an allOf of a reference to the parent's schema
                // followed by this entity's own object part; the matching end after the properties
                // closes that list.
                if (hasExtends) {
                    writer.list("allOf");
                    writer.property("$ref", "#/components/schemas/" + getTypeShortName(entity.getExtendsId()));
                    writer.item();
                }
                writer.property("type", "object");
                // An entity with no properties, collections or maps gets no properties key, and
                // then its messages list is not written either.
                if (!entity.getProperties().isEmpty() || !entity.getCollections().isEmpty() || !entity.getMaps().isEmpty()) {
                    writer.object("properties");
                    for (RestProperty prop : entity.getProperties().values()) {
                        writer.object(prop.getId());

                        String propertyDescription = RestMetaRegistryHelper.joinStrings(" ", prop.getDocumentation(), lang);
                        if (nonBlank(propertyDescription))
                            writer.property("description", getDescription(propertyDescription));

                        writeType(writer, prop.getType(), registry, modelRegistry, types);
                        if (prop.isOptional())
                            writer.property("nullable", true);
                        writer.end();
                    }
                    // Entities flagged with messages get an extra "messages" array of
                    // InformationMessage after their own properties.
                    if (entity.isWithMessages()) {
                        writer.object("messages");
                        writer.property("type", "array");
                        writer.object("items");
                        writer.property("$ref", "#/components/schemas/InformationMessage");
                        writer.end();
                        writer.end();
                    }
                    for (RestCollection collection : entity.getCollections().values()) {
                        writer.object(collection.getId());

                        String collectionDescription = RestMetaRegistryHelper.joinStrings(" ", collection.getDocumentation(), lang);
                        if (nonBlank(collectionDescription))
                            writer.property("description", getDescription(collectionDescription));

                        writer.property("type", "array");
                        writer.object("items");
                        writeType(writer, collection.getElementType(), registry, modelRegistry, types);
                        writer.end();
                        writer.end();
                    }
                    for (RestMap map : entity.getMaps().values()) {
                        writer.object(map.getId());

                        String mapDescription = RestMetaRegistryHelper.joinStrings(" ", map.getDocumentation(), lang);
                        if (nonBlank(mapDescription))
                            writer.property("description", getDescription(mapDescription));

                        writer.property("type", "object");
                        // Map values are described through additionalProperties; a map with
                        // collection values gets arrays of the value type.
                        writer.object("additionalProperties");
                        if (map.isValueCollection()) {
                            writer.property("type", "array");
                            writer.object("items");
                            writeType(writer, map.getValueType(), registry, modelRegistry, types);
                            writer.end();
                        } else {
                            writeType(writer, map.getValueType(), registry, modelRegistry, types);
                        }
                        writer.end();
                        writer.end();
                    }
                    writer.end();
                }
                if (hasExtends)
                    writer.end();

                writer.end();

                // An entity gets a ValidatedParameters schema when it is validatable itself or is
                // the parameter type of an operation whose parameter type or an ancestor of it is
                // validatable, which covers every operation that refers to that schema.
                boolean isValidatable = entity.isValidatable();
                if (!isValidatable) {
                    String typeId = entity.getId();
                    // isValidateble returns false for a null descriptor and && stops there, so
                    // operations without parameters are passed over before their descriptor's type
                    // is read.
                    isValidatable = service.getOperations().values().stream().anyMatch(o -> isValidateble(registry, o.getParametersDescriptor()) && typeId.equals(o.getParametersDescriptor().getTypeId()));
                }
                if (isValidatable) {
                    writer.object(getTypeShortName(entity.getId()) + "ValidatedParameters");
                    if (nonBlank(entityDescription))
                        writer.property("description", getDescription(entityDescription));

                    //TODO check on nearest parent if has property then have entity if property in parent we skip extends
                    String entityId;
                    // Finds the nearest ancestor that is itself validatable; an ancestor absent
                    // from the registry ends the search with null. Example: C extends B extends A
                    // with only A validatable gives A, whose own ValidatedParameters schema exists
                    // because A is validatable.
                    for (entityId = entity.getExtendsId(); entityId != null; ) {
                        RestEntityType entityType = registry.getEntities().get(entityId);
                        if (null == entityType) {
                            entityId = null;
                            break;
                        }
                        if (entityType.isValidatable()) {
                            break;
                        }
                        entityId = entityType.getExtendsId();
                    }
                    boolean hasValidatableExtends = entityId != null;
                    if (hasValidatableExtends) {
                        writer.list("allOf");
                        writer.property("$ref", "#/components/schemas/" + getTypeShortName(entityId) + "ValidatedParameters");
                        writer.item();
                    }
                    // Same layout as the entity schema, but every property maps to
                    // "validation-messages" instead of its value type.
                    writer.property("type", "object");
                    if (!entity.getProperties().isEmpty() || !entity.getCollections().isEmpty() || !entity.getMaps().isEmpty()) {
                        writer.object("properties");
                        for (RestProperty prop : entity.getProperties().values()) {
                            writer.object(prop.getId());
                            String propertyDescription = RestMetaRegistryHelper.joinStrings(" ", prop.getDocumentation(), lang);
                            if (nonBlank(propertyDescription))
                                writer.property("description", getDescription(propertyDescription));
                            // Each property's validated form is a list of message strings; the
                            // token makes that shared schema appear at the end.
                            writer.property("$ref", "#/components/schemas/validation-messages");
                            types.add("validation-messages");
                            writer.end();
                        }
                        for (RestCollection collection : entity.getCollections().values()) {
                            writer.object(collection.getId());
                            String collectionDescription = RestMetaRegistryHelper.joinStrings(" ", collection.getDocumentation(), lang);
                            if (nonBlank(collectionDescription))
                                writer.property("description", getDescription(collectionDescription));
                            // Collections and maps are written as bare objects in the validated
                            // form.
                            writer.property("type", "object");
                            //TODO append propertes to message list additional properies
                            writer.end();
                        }
                        for (RestMap map : entity.getMaps().values()) {
                            writer.object(map.getId());
                            String mapDescription = RestMetaRegistryHelper.joinStrings(" ", map.getDocumentation(), lang);
                            if (nonBlank(mapDescription))
                                writer.property("description", getDescription(mapDescription));
                            writer.property("type", "object");
                            //TODO if values collection then add to message list properies or this object does not have properies and has optional messages
                            writer.end();
                        }
                        writer.end();
                    }
                    // Closes the allOf list opened for the validatable ancestor.
                    if (hasValidatableExtends) {
                        writer.end();
                    }
                    writer.end();
                }
            }

            // Only ids found among the model registry's enums produce a schema here; the shared
            // tokens in the same set are skipped and handled below. The set is a HashSet, so these
            // enums come out in no fixed order.
            for (String typeId : types) {
                EnumType enumType = modelRegistry.getEnums().get(typeId);
                if (null == enumType) {
                    continue;
                }
                writer.object(getTypeShortName(enumType.getId()));
                writer.property("type", "string");
                writer.list("enum");
                for (EnumItem item : enumType.getItems().values()) {
                    writer.item();
                    writer.property(item.getId());
                }
                writer.end();
                writer.end();
            }

            // The token checks run in a fixed order because some blocks add tokens read by later
            // ones: the validation list and map schemas add "validation-messages", and
            // "error-response" adds "messages", both checked afterwards.
            if (types.contains("reference")) {
                //DictionaryTransferableReference
                types.remove("reference");
                writer.object("reference");
                writer.property("type", "object");
                writer.object("properties");
                writer.object("uid");
                writer.property("type", "string");
                writer.end();
                writer.object("type");
                writer.property("type", "string");
                writer.end();
                writer.object("caption");
                writer.property("type", "string");
                writer.end();
                writer.end();
                writer.end();
            }

            if (types.contains("dictionary")) {
                //DictionaryTransferable
                types.remove("dictionary");
                writer.object("dictionary");
                writer.property("type", "object");
                writer.object("properties");
                writer.object("code");
                writer.property("type", "string");
                writer.end();
                writer.object("type");
                writer.property("type", "string");
                writer.end();
                writer.object("caption");
                writer.property("type", "string");
                writer.end();
                writer.end();
                writer.end();
            }

            // Maps any key to a validation-messages list, adding that token so the schema it
            // refers to is written below.
            if (types.contains("validation-list-messages")) {
                //ValidationListMessages
                types.remove("validation-list-messages");
                writer.object("validation-list-messages");
                writer.property("type", "object");
                writer.object("additionalProperties");
                writer.property("$ref", "#/components/schemas/validation-messages");
                writer.end();
                writer.end();
                types.add("validation-messages");
            }

            if (types.contains("validation-map-messages")) {
                types.remove("validation-map-messages");
                writer.object("validation-map-messages");
                writer.property("type", "object");
                writer.object("additionalProperties");
                writer.property("$ref", "#/components/schemas/validation-messages");
                writer.end();
                writer.end();
                types.add("validation-messages");
            }

            // Checked after both validation list and map blocks, which may have just added this
            // token.
            if (types.contains("validation-messages")) {
                //ValidationMessages
                types.remove("validation-messages");
                writer.object("validation-messages");
                writer.property("type", "array");
                writer.object("items");
                writer.property("type", "string");
                writer.end();
                writer.end();
            }

            // error-response holds a user message and a messages list, so it must be handled
            // before the "messages" check below.
            if (types.contains("error-response")) {
                types.remove("error-response");
                writer.object("error-response");
                writer.property("type", "object");
                writer.object("properties");
                writer.object("userErrorMessage");
                writer.property("type", "string");
                writer.end();
                writer.object("messages");
                writer.property("$ref", "#/components/schemas/messages");
                types.add("messages");
                writer.end();
                writer.end();
                writer.end();
            }

            // Kept last because error-response and the response schemas may both have added this
            // token.
            if (types.contains("messages")) {
                types.remove("messages");
                writer.object("messages");
                writer.property("type", "array");
                writer.object("items");
                writer.property("type", "object");
                writer.end();
                writer.end();
            }

            writer.end(); // components:schemas

            writer.end(); // components

            // Completes this service's document before the next service starts a new file.
            writer.endFile();
        } // goinf thgru services
    }

    /**
     * Tells whether an operation's parameters support validation. Null parameters and a BinaryData
     * parameter type give false; otherwise it walks the REST registry from the parameter type up
     * the extends chain and returns true at the first validatable type. A type absent from the
     * registry, or reaching the top, gives false; e.g. parameter type B extending validatable A
     * gives true.
     */
    private boolean isValidateble(RestMetaRegistry registry, RestServiceOperation.ParametersDescriptor params) {
        if (null == params) {
            return false;
        }
        String typeId = params.getTypeId();
        if ("com.evtavan.xtrip.common.model.system.BinaryData".equals(params.getTypeId())) {
            return false;
        }

        while (typeId != null) {
            RestEntityType entityType = registry.getEntities().get(typeId);
            if (null == entityType) {
                return false;
            }
            if (entityType.isValidatable()) {
                return true;
            }
            typeId = entityType.getExtendsId();
        }

        return false;
    }

    /**
     * Writes an operation's input into the currently open operation object. No params and no
     * entity give an empty parameters list; a GET with parameters becomes query parameters; any
     * other method gets a required requestBody. Operations whose input is not the JSON Request
     * schema are added to skipRequest, and those with binary properties to binaryRequests, for the
     * components pass.
     */
    private void generateOperationParameter(YamlWriter writer, RestMetaRegistry registry, MetaRegistry modelRegistry, Collection<String> types, Set<RestServiceOperation> binaryRequests, Set<RestServiceOperation> skipRequest, RestServiceOperation operation, RestServiceOperation.ParametersDescriptor params, RestServiceOperation.EntityDescriptor entity, String lang) throws IOException {
        if (params == null && entity == null) {
            writer.emptyList("parameters");
        } else {
            // Name of the Request schema the JSON body refers to; the components pass builds the
            // same name.
            String type = TextUtil.capitalize(operation.getId()) + "Request";
            // Exact upper-case comparison: only the method string "GET" takes the query parameter
            // route.
            if ("GET".equals(operation.getMethod())) {
                if (params != null) {
                    // Query parameters replace the Request schema, so the components pass must not
                    // write one.
                    skipRequest.add(operation);
                    RestEntityType entityType = registry.getEntities().get(params.getTypeId());
                    if (null == entityType) {
                        // A GET parameter type absent from the REST registry cannot be flattened
                        // into query parameters, so generation stops here.
                        throw new IllegalArgumentException("no type " + params.getTypeId() + " found");
                    }
                    String entityDescription = RestMetaRegistryHelper.joinStrings(" ", entityType.getDocumentation(), lang);
                    // The parameter type's documentation serves as the operation description only
                    // when the operation has none of its own, so only one description key is
                    // written.
                    if (nonBlank(entityDescription) && !nonBlank(getDescription(RestMetaRegistryHelper.joinStrings(" ", operation.getDocumentation(), lang))))
                        writer.property("description", getDescription(entityDescription));
                    writer.list("parameters");
                    // Flattens the parameter type and its ancestors into one query parameter per
                    // property, collection and map; the walk ends at the top or at an ancestor
                    // absent from the registry.
                    for (; entityType != null; entityType = entityType.getExtendsId() != null
                            ? registry.getEntities().get(entityType.getExtendsId())
                            : null) {
                        for (RestProperty prop : entityType.getProperties().values()) {
                            writer.item();
                            writer.property("in", "query");
                            writer.property("name", prop.getId());

                            String propertyDescription = RestMetaRegistryHelper.joinStrings(" ", prop.getDocumentation(), lang);
                            if (nonBlank(propertyDescription))
                                writer.property("description", getDescription(propertyDescription));


                            writer.object("schema");
                            writeType(writer, prop.getType(), registry, modelRegistry, types);
                            writer.end();

                            // Non-optional properties become required query parameters;
                            // collections and maps are never marked required.
                            if (!prop.isOptional()) {
                                writer.property("required", true);
                            }
                        }
                        for (RestCollection collection : entityType.getCollections().values()) {
                            writer.item();
                            writer.property("in", "query");
                            writer.property("name", collection.getId());
                            String collectionDescription = RestMetaRegistryHelper.joinStrings(" ", collection.getDocumentation(), lang);
                            if (nonBlank(collectionDescription))
                                writer.property("description", getDescription(collectionDescription));
                            writer.object("schema");
                            writer.property("type", "array");
                            writer.object("items");
                            writeType(writer, collection.getElementType(), registry, modelRegistry, types);
                            writer.end();
                            writer.end();
                        }
                        for (RestMap map : entityType.getMaps().values()) {
                            writer.item();
                            writer.property("in", "query");
                            writer.property("name", map.getId());
                            String mapDescription = RestMetaRegistryHelper.joinStrings(" ", map.getDocumentation(), lang);
                            if (nonBlank(mapDescription))
                                writer.property("description", getDescription(mapDescription));
                            writer.object("schema");
                            writer.property("type", "object");
                            writer.object("additionalProperties");
                            writeType(writer, map.getValueType(), registry, modelRegistry, types);
                            writer.end();
                            writer.end();
                        }
                    }
                    writer.end();
                } else {
                    // A GET with only an entity and no parameters gets an empty parameters list,
                    // and the entity does not appear in the request description.
                    writer.emptyList("parameters");
                }
            } else {
                writer.object("requestBody");
                writer.property("required", true);
                writer.object("content");
                // When params is null, entity is non-null here and the check stops at null ==
                // entity before params is read. A bare BinaryData parameter with no entity is sent
                // as a raw octet stream and gets no Request schema.
                if (null == entity && "com.evtavan.xtrip.common.model.system.BinaryData".equals(params.getTypeId())) {
                    writer.object("application/octet-stream");
                    writer.object("schema");
                    writer.property("type", "string");
                    writer.property("format", "binary");
                    writer.end();
                    writer.end();
                    skipRequest.add(operation);
                } else {
                    if (params != null) {
                        boolean hasBinary = false;
                        // Searches the parameter type and its ancestors for any BinaryData or
                        // DownloadableData property, stopping at the first type that has one.
                        for (RestEntityType entityType = registry.getEntities().get(params.getTypeId()); entityType != null
                                ; entityType = entityType.getExtendsId() != null
                                ? registry.getEntities().get(entityType.getExtendsId())
                                : null) {
                            if (entityType.getProperties().values().stream().anyMatch(p ->
                                    "com.evtavan.xtrip.common.model.system.DownloadableData".equals(p.getType())
                                            || "com.evtavan.xtrip.common.model.system.BinaryData".equals(p.getType()))) {
                                hasBinary = true;
                                break;
                            }
                        }
                        // With a binary property the body may be sent as multipart form data,
                        // listed alongside the JSON form written after it.
                        if (hasBinary) {
                            binaryRequests.add(operation);
                            writer.object("multipart/form-data");
                            writer.object("schema");
                            String binaryType = TextUtil.capitalize(operation.getId()) + "FormDataRequest";
                            writer.property("$ref", "#/components/schemas/" + binaryType);
                            writer.end();
                            writer.end();
                        }
                    }
                    writer.object("application/json");
                    writer.object("schema");
                    writer.property("$ref", "#/components/schemas/" + type);
                    writer.end();
                    writer.end();
                }
                writer.end();
                writer.end();
            }
        }
    }

    /**
     * Maps a meta-model type id to a schema fragment in the current open object. Primitive and
     * temporal names map to an OpenAPI type and format; other ids become references, tried in
     * order: REST entities and enums by short name, dictionaries to "dictionary", model enums by
     * short name, and root model entities to "reference". The last three record their names in
     * types so the schema gets written; anything else throws IllegalArgumentException.
     */
    private void writeType(YamlWriter writer, String type, RestMetaRegistry restRegistry, MetaRegistry modelRegistry, Collection<String> types) throws IOException {
        switch (type) {
            case "string":
            case "boolean":
                writer.property("type", type);
                return;
            case "int":
                writer.property("type", "integer");
                writer.property("format", "int32");
                return;
            case "long":
                writer.property("type", "integer");
                writer.property("format", "int64");
                return;
            case "byte":
                writer.property("type", "integer");
                // byte has no OpenAPI format, so its range -128 to 127 is given as bounds.
                writer.property("minimum", "-128");
                writer.property("maximum", "127");
                return;
            case "float":
                writer.property("type", "number");
                writer.property("format", "float");
                return;
            case "double":
                writer.property("type", "number");
                writer.property("format", "double");
                return;
            case "big-int":
                writer.property("type", "integer");
                return;
            case "big-decimal":
                writer.property("type", "number");
                return;
            case "char":
                writer.property("type", "string");
                writer.property("minLength", 1);
                writer.property("maxLength", 1);
                return;
            case "timestamp":
            case "date-time":
            case "date-time-local":
            case "date-time-local-java":
                writer.property("type", "string");
                writer.property("format", "date-time");
                return;
            case "date-local":
            case "date-local-java":
                writer.property("type", "string");
                writer.property("format", "date");
                return;
            case "time-local":
            case "time-local-java":
                writer.property("type", "string");
                writer.property("format", "time");
                return;
            // Binary values inside JSON are described as base64-encoded strings.
            case "bytes":
            case "byte[]":
            case "com.evtavan.xtrip.common.model.system.DownloadableData":
            case "com.evtavan.xtrip.common.model.system.BinaryData":
                writer.property("type", "string");
                writer.property("format", "base64");
                return;
            case "json-object":
                writer.property("type", "object");
                return;
            default:
                // "collection<" is 11 characters, so the substring drops it and the closing ">":
                // "collection<a.b.Item>" gives "a.b.Item" and an item reference to "Item". The
                // element is referenced by short name without a registry check or an entry in
                // types.
                if (type.startsWith("collection<")) {
                    writer.property("type", "array");
                    writer.object("items");
                    String t = type.substring(11, type.length() - 1);
                    writer.property("$ref", "#/components/schemas/" + getTypeShortName(t));
                    writer.end();
                } else if (restRegistry.getEntities().containsKey(type)) {
                    writer.property("$ref", "#/components/schemas/" + getTypeShortName(type));
                } else if (restRegistry.getEnums().containsKey(type)) {
                    writer.property("$ref", "#/components/schemas/" + getTypeShortName(type));
                } else if (BaseDictionary.class.getName().equals(type) || modelRegistry.getDictionaries().containsKey(type)) {
                    writer.property("$ref", "#/components/schemas/dictionary");
                    types.add("dictionary");
                } else if (modelRegistry.getEnums().containsKey(type)) {
                    writer.property("$ref", "#/components/schemas/" + getTypeShortName(type));
                    types.add(type);
                } else {
                    // A model entity unknown to the REST registry becomes a reference only if it
                    // or an ancestor is root, or it is BaseEntity itself.
                    EntityType entityType = modelRegistry.getEntities().get(type);
                    if ((entityType != null && isRoot(entityType, modelRegistry))
                            || BaseEntity.class.getName().equals(type)) {
                        writer.property("$ref", "#/components/schemas/reference");
                        types.add("reference");
                    } else {
                        throw new IllegalArgumentException("invalid type " + type);
                    }
                }
        }
    }

    /**
     * Same mapping as writeType but keyed by Java type names (primitive, boxed, fully qualified,
     * java.time and Joda types) as used for operation parameters and results. It has no
     * collection<...> form; callers wrap collections themselves through isCollection.
     */
    private void writeType2(YamlWriter writer, String type, RestMetaRegistry restRegistry, MetaRegistry modelRegistry, Collection<String> types) throws IOException {
        switch (type) {
            case "String":
            case "java.lang.String":
                writer.property("type", "string");
                return;
            case "boolean":
            case "Boolean":
            case "java.lang.Boolean":
                writer.property("type", "boolean");
                return;
            case "int":
            case "Integer":
            case "java.lang.Integer":
                writer.property("type", "integer");
                writer.property("format", "int32");
                return;
            case "long":
            case "Long":
            case "java.lang.Long":
                writer.property("type", "integer");
                writer.property("format", "int64");
                return;
            case "byte":
            case "Byte":
            case "java.lang.Byte":
                writer.property("type", "integer");
                writer.property("minimum", "-128");
                writer.property("maximum", "127");
                return;
            case "float":
            case "Float":
            case "java.lang.Float":
                writer.property("type", "number");
                writer.property("format", "float");
                return;
            case "double":
            case "Double":
            case "java.lang.Double":
                writer.property("type", "number");
                writer.property("format", "double");
                return;
            case "java.math.BigInteger":
                writer.property("type", "integer");
                return;
            case "java.math.BigDecimal":
                writer.property("type", "number");
                return;
            case "char":
            case "Character":
            case "java.lang.Character":
                writer.property("type", "string");
                writer.property("minLength", 1);
                writer.property("maxLength", 1);
                return;
            case "java.util.Date":
            case "org.joda.time.LocalDateTime":
            case "java.time.LocalDateTime":
                writer.property("type", "string");
                writer.property("format", "date-time");
                return;
            case "org.joda.time.LocalDate":
            case "java.time.LocalDate":
                writer.property("type", "string");
                writer.property("format", "date");
                return;
            case "org.joda.time.LocalTime":
            case "java.time.LocalTime":
                writer.property("type", "string");
                writer.property("format", "time");
                return;
            case "byte[]":
            case "com.evtavan.xtrip.common.model.system.DownloadableData":
            case "com.evtavan.xtrip.common.model.system.BinaryData":
                writer.property("type", "string");
                writer.property("format", "base64");
                return;
            case "org.json.JSONObject":
                writer.property("type", "object");
                return;
            default:
                if (restRegistry.getEntities().containsKey(type)) {
                    writer.property("$ref", "#/components/schemas/" + getTypeShortName(type));
                } else if (restRegistry.getEnums().containsKey(type)) {
                    writer.property("$ref", "#/components/schemas/" + getTypeShortName(type));
                } else if (BaseDictionary.class.getName().equals(type) || modelRegistry.getDictionaries().containsKey(type)) {
                    writer.property("$ref", "#/components/schemas/dictionary");
                    types.add("dictionary");
                } else if (modelRegistry.getEnums().containsKey(type)) {
                    writer.property("$ref", "#/components/schemas/" + getTypeShortName(type));
                    types.add(type);
                } else {
                    EntityType entityType = modelRegistry.getEntities().get(type);
                    if ((entityType != null && isRoot(entityType, modelRegistry))
                            || BaseEntity.class.getName().equals(type)) {
                        writer.property("$ref", "#/components/schemas/reference");
                        types.add("reference");
                    } else {
                        throw new IllegalArgumentException("invalid type " + type);
                    }
                }
        }
    }

    /**
     * Short schema name: "com.a.Order" gives "Order", and a name without dots is kept. Ids that
     * share the last segment map to the same schema name.
     */
    private String getTypeShortName(String type) {
        int i = type.lastIndexOf('.');
        return i != -1 ? type.substring(i + 1) : type;
    }

    /**
     * A type is root if it or any ancestor in the given registry is.
     */
    private static boolean isRoot(EntityType type, MetaRegistry modelRegistry) {
        if (type.isRoot()) {
            return true;
        }
        // A parent id absent from the registry ends the search with false.
        EntityType parent = type.getExtendsId() == null ? null : modelRegistry.getEntities().get(type.getExtendsId());
        return parent != null && isRoot(parent, modelRegistry);
    }

    /**
     * Removes everything between "<" and ">": "<p>Hello <b>all</b></p>" gives "Hello all".
     * Character entities such as &amp; remain, and null stays null.
     */
    private static String getDescription(String description) {
        // Text with "<" but no later ">" is left as it is, e.g. "a < b" stays unchanged.
        return description != null ? description.replaceAll("<[^>]*>|</[^>]*>", "") : null;
    }

    /**
     * Prints the result for "<p></p>", which is an empty string, so the output is a blank line.
     */
    public static void main(String... args) {
        System.out.println(getDescription("<p></p>"));
    }
}
