/*
 * Converts between a provisioning resource and a nested external map, using the attribute list of
 * the request's schema. Outbound, each attribute's value is read through the read function that
 * AttributeManager returns and stored in a ResourceExternalMap under the attribute's package and
 * path. A complex attribute holding a single sub-resource becomes a nested map, and a multi-valued
 * attribute becomes a list gathered index by index. Inbound, the same attributes are walked in
 * reverse: read-only ones are skipped, and each value is taken from the external resource and
 * handed to the attribute's write function. Every call in this class starts with a null basePath
 * and index -1, and recursion resets both.
 */
package io.garnozo.platform.core.impl.provisioning;

import io.garnozo.platform.core.provisioning.Attribute;
import io.garnozo.platform.core.provisioning.AttributeManager;
import io.garnozo.platform.core.provisioning.AttributeType;
import io.garnozo.platform.core.provisioning.ProvisioningRequest;
import io.garnozo.platform.core.provisioning.ProvisioningResource;
import io.garnozo.platform.core.provisioning.ProvisioningService;
import io.garnozo.platform.core.provisioning.SchemaManager;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceExternal;
import io.garnozo.platform.core.resource.ResourceExternalMap;
import io.garnozo.platform.core.service.ServiceBinding;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The annotation binds this class as the "default" ProvisioningService. It has no fields, so all
 * state travels through the method arguments.
 */
@ServiceBinding(service = "default", value = ProvisioningService.class)
public class ProvisioningServiceImpl implements ProvisioningService {

    @Override
    public List<ResourceExternal> convertToExternalResources(RequestContext rc, Stream<ProvisioningResource> provisioningResources, ProvisioningRequest request) {
        // The stream is consumed at once. A resource whose schema gives no attributes adds a null
        // entry, because Collectors.toList keeps nulls.
        return provisioningResources.map(r -> convertToExternalResource(rc, r, request)).collect(Collectors.toList());
    }

    @Override
    public ResourceExternal convertToExternalResource(RequestContext rc, ProvisioningResource provisioningResource, ProvisioningRequest request) {
        // The attribute overload below returns null for a null or empty attribute collection, so
        // such a schema yields null rather than an empty map.
        return Utils.evalOfNullable(()->SchemaManager.get(rc).getAttributes(rc, request.getSchema()))
                .map(a->readAttributesFromResourceToExternal(rc,null, provisioningResource, a, -1, request))
                .orElse(null);
    }

    /**
     * Guards against a missing attribute list, then delegates with a fresh top-level map.
     */
    private ResourceExternalMap readAttributesFromResourceToExternal(RequestContext rc
            , String basePath
            , ProvisioningResource provisioningResource
            , Collection<? extends Attribute> attributes
            , int index,
            ProvisioningRequest request) {
        if(Utils.isNullOrEmpty(attributes))
            return null;
        return readAttributesFromResourceToExternal(rc, basePath, provisioningResource,new ResourceExternalMap(), attributes,index, request);
    }
    /**
     * Fills the map it is given instead of creating one, which lets a complex attribute fill the
     * sub-map it has already stored in its parent.
     */
    private ResourceExternalMap readAttributesFromResourceToExternal(RequestContext rc
            , String basePath
            , ProvisioningResource provisioningResource
            , ResourceExternalMap resourceExternal
            , Collection<? extends Attribute> attributes
            , int index,
            ProvisioningRequest request) {
        if(!Utils.isNullOrEmpty(attributes))
            for(Attribute a : attributes)
                copyAttributeValueToExternal(rc, provisioningResource, resourceExternal, a, basePath
                        , index,
                        request);
        return resourceExternal;
    }

    private void copyAttributeValueToExternal(RequestContext rc
            , ProvisioningResource resource
            , ResourceExternalMap external
            , Attribute attribute
            , String basePath
            , int index,
            ProvisioningRequest request) {
        // At index -1, a multi-valued attribute comes back as a List or null rather than as a
        // single value.
        Object value = getAttributeValueFromResource(rc, resource, attribute, basePath, index,
                request);
        // Nesting happens only for one ProvisioningResource on a COMPLEX attribute. A multi-valued
        // complex attribute yields a List, which takes the else branch and is stored as it is.
        if(value instanceof ProvisioningResource
                && AttributeType.equals(AttributeTypes.COMPLEX, attribute.getAttributeType())) {
            ProvisioningResource subResource = (ProvisioningResource) value;
            ResourceExternalMap subExternal = new ResourceExternalMap();
            // The empty sub-map is stored under the attribute first. It is then filled with the
            // attribute's sub-attributes, starting again with a null basePath and index -1.
            setValueToResourceExternal(basePath, external, attribute, subExternal, index, request);
            readAttributesFromResourceToExternal(rc, null, subResource, subExternal,
                    AttributeManager.get(rc).getSubAttributes(rc,attribute), -1,
                    request);
        }
        else
            setValueToResourceExternal(basePath, external, attribute, value, index, request);
    }

    /**
     * Calls with index 0 or more, or on single-valued attributes, go straight to the read
     * function. Only index -1 on a multi-valued attribute enters the collection loop.
     */
    private Object getAttributeValueFromResource(RequestContext rc, ProvisioningResource provisioningResource, Attribute attribute, String basePath, int index, ProvisioningRequest request) {
        // isMultiValued is read through Utils.supplyOrElse with false as the fallback.
        if(index<0 && Utils.supplyOrElse(()->attribute.isMultiValued(),false)) {
            ArrayList<Object> values = null;
            Object value;
            int i = index;
            // Reads elements 0, 1, 2 and so on, and stops at the first null. For example, values
            // at 0 and 1 and null at 2 give a two-element list. A null at 0 returns null, not an
            // empty list, and anything after a gap is never read.
            do {
                i++;
                // An element that is a map with no non-null content counts as null here, so it
                // ends the loop.
                value = this.filterNullResourceExternal(this.getAttributeValueFromResource(rc, provisioningResource, attribute, basePath, i, request));
                if(value!=null) {
                    if(values==null)
                        values = new ArrayList<>();
                    values.add(value);
                }
            } while(value!=null);

            return values;
        }

        return evalAttributeReadFunction(rc, provisioningResource, attribute, index, request);
    }

    /**
     * A ResourceExternalMap counts as null when no value inside it, checked recursively, is
     * non-null. For example, {a:null, b:{c:null}} and an empty map both give null. Other values
     * pass through unchanged.
     */
    private Object filterNullResourceExternal(Object value) {
        if(value instanceof ResourceExternalMap) {
            ResourceExternalMap valueMap = (ResourceExternalMap) value;
            for(Object v : valueMap.values()) {
                Object subValue = filterNullResourceExternal(v);
                if(subValue!=null)
                    return value;
            }
            return null;
        }
        return value;
    }

    /**
     * Joins the package and path with a dot: package "x.y" and path "z" give "x.y.z". A null or
     * empty package gives just "z".
     */
    private String getAttributeAbsoluteName(Attribute attribute) {
        StringBuilder absoluteName = new StringBuilder();
        final String pkg = attribute.getPkg();
        if(!Utils.isNullOrEmpty(pkg))
            absoluteName.append(pkg).append(".");
        absoluteName.append(attribute.getPath());
        return absoluteName.toString();
    }

    /**
     * Passes index through unchanged, so the read function sees -1 for a single value and 0 or
     * more for a list element.
     */
    private Object evalAttributeReadFunction(RequestContext rc, ProvisioningResource provisioningResource, Attribute attribute, int index, ProvisioningRequest request) {
        return Optional2.ofNullSafe(AttributeManager.get(rc))
                .map(m-> m.getReadFunction(rc, attribute).readValue(rc, provisioningResource, index, request))
                .get();
    }

    private void setValueToResourceExternal(String basePath, ResourceExternalMap resourceExternal, Attribute attribute, Object value, int index, ProvisioningRequest request) {
        // The key is the package with basePath stripped, plus the attribute path.
        // getValueFromResourceExternal reads with the same pair.
        String pkg = removeBasePathFromPackage(basePath, attribute.getPkg());

        resourceExternal.setValue(pkg, attribute.getPath(), value);
    }

    /**
     * Traces: a null basePath returns pkg unchanged. basePath "a" with pkg "a.b" gives "b". pkg
     * "a" leaves an empty remainder, which gives null. A pkg that does not start with basePath, or
     * a null pkg, makes the first map yield null, so the Optional is empty and pkg is returned as
     * it is.
     */
    static String removeBasePathFromPackage(String basePath, String pkg) {
        Optional<String> subPackage = Optional.ofNullable(basePath)
                .map(p-> pkg!=null && pkg.startsWith(p) ? pkg.substring(p.length()) : null)
                .map(p->p.startsWith(".") ? p.substring(1) : p);

        return subPackage.isPresent() ? subPackage.filter(s-> s.trim().length()>0).orElse(null) : pkg ;
    }

    /**
     * Runs the same inbound walk as updateFromExternal. Here the schema is taken through Optional2
     * from in.getSchema() before SchemaManager is asked for its attributes.
     */
    public void processSchemaFromExternal(RequestContext rc
            , ResourceExternal extRes
            , ProvisioningResource resource,
            ProvisioningRequest in) {
        Optional2.ofNullSafe(in.getSchema())
                .map(s-> SchemaManager.get(rc).getAttributes(rc, s))
                .accept(attrs -> updateAttributesFromExternalResource(rc, null, resource, extRes,
                        attrs, -1,
                        in));
    }

    /**
     * Returns null when either argument is null. Otherwise it writes the external values in and
     * converts the resource back out, so the result shows what the write functions actually
     * stored.
     */
    public ResourceExternal updateResource(RequestContext rc, ResourceExternal externalResource
            , ProvisioningResource provisioningResource
            , ProvisioningRequest request) {
        if(Utils.isAnyNull(externalResource, provisioningResource))
            return null;
        updateFromExternal(rc, externalResource, provisioningResource, request);
        return convertToExternalResource(rc, provisioningResource, request);
    }

    @Override
    public void updateFromExternal(RequestContext rc, ResourceExternal externalResource
            , ProvisioningResource provisioningResource,
            ProvisioningRequest request) {
        // There is no null check on the attribute collection here;
        // updateAttributesFromExternalResource returns quietly when it is null or empty.
        Collection<? extends Attribute> attributes = SchemaManager.get(rc).
                getAttributes(rc,request.getSchema());
        updateAttributesFromExternalResource(rc
                , null, provisioningResource,
                externalResource, attributes
                , -1, request);
    }

    private void updateAttributesFromExternalResource(RequestContext rc
            , String basePath
            , ProvisioningResource resource
            , ResourceExternal external
            , Collection<? extends Attribute> attributes
            , int index,
            ProvisioningRequest request) {

        if(Utils.isNullOrEmpty(attributes))
            return;

        attributes.forEach(a -> updateAttributeValueFromExternal(
                rc,
                resource, external, a, basePath, index,
                request));
    }

    private void updateAttributeValueFromExternal(RequestContext rc
            , ProvisioningResource resource
            , ResourceExternal external, Attribute attribute, String basePath, int index,
            ProvisioningRequest request) {
        // A read-only complex attribute is skipped whole, including all its sub-attributes.
        if(attribute.isReadOnly())
            return;

        // Looks up the value under the same (package, path) key that conversion writes, so a map
        // built by convertToExternalResource can be fed back in.
        Object value = getValueFromResourceExternal(basePath, external, attribute, index);

        if(value instanceof ResourceExternal
                && AttributeType.equals(AttributeTypes.COMPLEX, attribute.getAttributeType())) {
            // For a complex value, the write function is called with a null value. Its result is
            // taken as the sub-resource that the nested external values are written into.
            ProvisioningResource subResource = (ProvisioningResource) Utils.castOrNull(evalAttributeWriteFunction(rc,
                    resource, attribute, index, null, request));
            ResourceExternal subExternal = (ResourceExternal) value;

            // The recursion uses the attribute's sub-attributes and resets to a null basePath and
            // index -1, mirroring the outbound side.
            updateAttributesFromExternalResource(rc, null, subResource, subExternal,
                    AttributeManager.get(rc).getSubAttributes(rc,attribute), -1,
                    request);
        }
        else
           updateAttributeValueFromExternal(rc,
                   resource, attribute, basePath, index, value,
                   request);
    }

    private Object getValueFromResourceExternal(String basePath, ResourceExternal resourceExternal, Attribute attribute, int index) {
        String pkg = removeBasePathFromPackage(basePath, attribute.getPkg());

        return resourceExternal.getValue(pkg, attribute.getPath());
    }

    private Object updateAttributeValueFromExternal(RequestContext rc
            , ProvisioningResource resource
            , Attribute attribute
            , String basePath,
            int index
            , Object value
            , ProvisioningRequest request) {

        return evalAttributeWriteFunction(rc, resource, attribute, index, value, request);
    }

    /**
     * The write function receives the value, the target resource, the index and the request. Its
     * return value matters only for the complex branch above.
     */
    private Object evalAttributeWriteFunction(RequestContext rc, ProvisioningResource provisioningResource, Attribute attribute, int index, Object value, ProvisioningRequest provisioningRequest) {
        return Optional2.ofNullSafe(AttributeManager.get(rc))
                .map(m-> m.getWriteFunction(rc, attribute).writeValue(rc, value, provisioningResource, index, provisioningRequest))
                .get();
    }
}
