/*
 * Classifies deploy files into categories keyed by a name, mostly a file suffix, and keeps the
 * registered categories in one shared set. getCategory returns the first registered category whose
 * accept matches the file. Otherwise it registers a new suffix category built from the name's last
 * dot, or returns UNKNOWED when the name has no dot. Categories are equal when their names are
 * equal, so the set holds at most one per name. On deserialization, readResolve swaps each copy
 * for the held instance with that name.
 */
package com.allavan.system.deploy;

import java.io.File;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class DeployFileCategorys {
    private DeployFileCategorys(){//静态工具类，禁止初始化
        // Throwing here also stops creation through reflection, not only through a normal
        // constructor call.
        throw new Error("Cannot initializtion.");
    }
    
    /**
     * The set keeps insertion order and is copy-on-write, so getCategory can iterate while other
     * threads add or remove. Order matters because the first accepting category wins.
     */
    private static Set<IDeployFileCategory> categoryList = new CopyOnWriteArraySet<IDeployFileCategory>() ;
    
    /**
     * Never added to the set, so the loop in getCategory cannot return it; it is only the fallback
     * for names with no dot.
     */
    public static final IDeployFileCategory UNKNOWED = new SuffixDeployFileCategory(".unknowed.filetype");
    /**
     * Also kept outside the set, and getCategory consults only the set, so this .jar matcher is
     * returned there only if someone adds it.
     */
    public static IDeployFileCategory CONTRIBUTION = new AbstractDeployFileCategory(".contribution"){
        private static final long serialVersionUID = -2836681458457453738L;
        
        @Override
        public boolean accept(File file) {
            return file.getName().endsWith(".jar");
        }
    };
    static{
        // Registered first so files under META-INF land here before any suffix rule; for example,
        // META-INF/x.xml is not classed as .xml.
        addDeployFileCategory(new AbstractDeployFileCategory("META-INF/"){
            private static final long serialVersionUID = 5574227957816552546L;
            // Matches a META-INF directory anywhere in the absolute path, for example
            // /app/META-INF/MANIFEST.MF.
            private String matchString1 = File.separator + "META-INF" + File.separator;
            private String matchString2 = "META-INF"+File.separator;
            
            @Override
            public boolean accept(File file) {
                return file.getAbsolutePath().contains(matchString1)
                        || file.getAbsolutePath().startsWith(matchString2);
            }
            
        });
        // Suffix rules test endsWith on the bare file name, and no suffix in this list ends with
        // another one (a.jsp does not end with .js), so their order among themselves does not
        // change results.
        addDeployFileCategory(new SuffixDeployFileCategory(".jar"));
        addDeployFileCategory(new SuffixDeployFileCategory(".java"));
        addDeployFileCategory(new SuffixDeployFileCategory(".properties"));
        addDeployFileCategory(new SuffixDeployFileCategory(".biz"));
        addDeployFileCategory(new SuffixDeployFileCategory(".bizx"));
        addDeployFileCategory(new SuffixDeployFileCategory(".flow"));
        addDeployFileCategory(new SuffixDeployFileCategory(".flowx"));
        addDeployFileCategory(new SuffixDeployFileCategory(".hbm"));
        addDeployFileCategory(new SuffixDeployFileCategory(".xsd"));
        addDeployFileCategory(new SuffixDeployFileCategory(".xsdx"));
        addDeployFileCategory(new SuffixDeployFileCategory(".xml"));
        addDeployFileCategory(new SuffixDeployFileCategory(".jsp"));
        addDeployFileCategory(new SuffixDeployFileCategory(".js"));
        addDeployFileCategory(new SuffixDeployFileCategory(".edoc"));
        addDeployFileCategory(new SuffixDeployFileCategory(".dat"));
        addDeployFileCategory(new SuffixDeployFileCategory(".css"));
        addDeployFileCategory(new SuffixDeployFileCategory(".ui"));
        addDeployFileCategory(new SuffixDeployFileCategory(".html"));
        addDeployFileCategory(new SuffixDeployFileCategory(".htm"));
        addDeployFileCategory(new SuffixDeployFileCategory(".class"));
        addDeployFileCategory(new SuffixDeployFileCategory(".viewmodel"));
        addDeployFileCategory(new SuffixDeployFileCategory(".metadata"));
        addDeployFileCategory(new SuffixDeployFileCategory(".dataset"));
        addDeployFileCategory(new SuffixDeployFileCategory(".eos"));
        addDeployFileCategory(new SuffixDeployFileCategory(".eosComponentType"));
        addDeployFileCategory(new SuffixDeployFileCategory(".dbquery"));
        addDeployFileCategory(new SuffixDeployFileCategory(".namingsql"));
        addDeployFileCategory(new SuffixDeployFileCategory(".composite"));
        addDeployFileCategory(new SuffixDeployFileCategory(".compositex"));
        addDeployFileCategory(new SuffixDeployFileCategory(".componentType"));
        addDeployFileCategory(new SuffixDeployFileCategory(".wsdl"));
        addDeployFileCategory(new SuffixDeployFileCategory(".workflow"));
        addDeployFileCategory(new SuffixDeployFileCategory(".report"));
        addDeployFileCategory(new SuffixDeployFileCategory(".erd"));
        addDeployFileCategory(new SuffixDeployFileCategory(".pdf"));
    }
    public static void addDeployFileCategory(IDeployFileCategory category){
        // A category whose name is already held is ignored rather than replacing the held one,
        // because equals and hashCode use only the name.
        categoryList.add(category);
    }
    
    public static void deleteDeployFileCategory(String categoryString) {
        IDeployFileCategory beRemoved = null;
        // Scans the whole set and keeps the last name match, but since names are unique in the set
        // at most one can match. A name not present leaves the set unchanged.
        for (Iterator<IDeployFileCategory> it = categoryList.iterator(); it.hasNext();) {
            IDeployFileCategory category = it.next();
            if (categoryString.equals(category.getName())) {
                beRemoved = category;
            }
        }
        if (beRemoved != null) {
            categoryList.remove(beRemoved);
        }

    }
    
    /**
     * Example: a.txt matches no rule, so idx is 1 and suffix is .txt; a new .txt category is
     * registered and returned, and later calls get that same instance from the loop.
     */
    public static IDeployFileCategory getCategory(File file){
        for(IDeployFileCategory category : categoryList){
            if(category.accept(file)){
                return category;
            }
        }

        // Only the final extension counts, so app.tar.gz gives .gz, while README has no dot and
        // yields UNKNOWED.
        int idx = file.getName().lastIndexOf(".");
        if(idx > -1){
            String suffix  = file.getName().substring(idx);
            return addIfAbsent(new SuffixDeployFileCategory(suffix));
        }
        
        return UNKNOWED;
    }
    
    private  static IDeployFileCategory addIfAbsent(IDeployFileCategory category){
        // add returns false when a category of the same name is already held, possibly added by
        // another thread since the caller's scan. The loop then returns that held instance, so
        // callers share one object per name.
        boolean added = categoryList.add(category);
        if(added){
            return category;
        }
        for(Iterator<IDeployFileCategory> it = categoryList.iterator();it.hasNext();){
            IDeployFileCategory registered = it.next();
            if(registered.getName().equals(category.getName())){
                return registered;
            }
        }
        //按常规逻辑不会出现
        throw new IllegalStateException("category addIfAbsent is false,but not found category '"
                + category.getName() + "' in list. ");
    }

    private static class SuffixDeployFileCategory extends AbstractDeployFileCategory implements IDeployFileCategory {
        
        private static final long serialVersionUID = -3910649387682669631L;

        public SuffixDeployFileCategory(String name) {
            super(name);
        }

        public SuffixDeployFileCategory(String name, String displayName) {
            super(name, displayName);
        }
        
        @Override
        public boolean accept(File file) {
            // The name doubles as the suffix, and the check is case-sensitive, so A.JAR does not
            // match .jar.
            return file.getName().endsWith(this.getName());
        }

        @Override
        public Object readResolve() {
            if (UNKNOWED.getName().equals(this.getName())) {
                return UNKNOWED;
            }
            for (IDeployFileCategory registered : categoryList) {
                if (registered.getName().equals(this.getName())) {
                    return registered;
                }
            }
            return addIfAbsent(new SuffixDeployFileCategory(this.getName()));
        }
        
    }
    
    /**
     * Gives every category name-based identity and serialization replacement; subclasses only
     * supply accept.
     */
    private static abstract class AbstractDeployFileCategory implements IDeployFileCategory{
        private String name;
        private String displayName;
        public AbstractDeployFileCategory(String name) {
            this(name,name);
        }
        public AbstractDeployFileCategory(String name,String displayName) {
            this.name = name;
            this.displayName = displayName;
        }
        public String getName() {
            return name;
        }
        public String getDisplayName() {
            return displayName;
        }
        /**
         * Java serialization calls this after reading, so the copy is replaced by the held
         * instance. Anonymous categories such as META-INF/ use this version and throw
         * IllegalStateException if their name is no longer held, for example after
         * deleteDeployFileCategory.
         */
        public Object readResolve(){
            if(UNKNOWED.getName().equals(this.name)){
                return UNKNOWED;
            }
            if (CONTRIBUTION.getName().equals(this.name)) {
                return CONTRIBUTION;
            }
            for (IDeployFileCategory registered : categoryList) {
                if (registered.getName().equals(this.name)) {
                    return registered;
                }
            }
            throw new IllegalStateException("Cannot found category '" + name
                    + "' corresponding IDeployFileCategory.");
        }
        
        @Override
        public boolean equals(Object other) {
            if(other == null){
                return false;
            }
            if(!(other instanceof IDeployFileCategory)){
                return false;
            }
            IDeployFileCategory otherCategory = (IDeployFileCategory)other;
            return this.name.equals(otherCategory.getName());
        }
        
        @Override
        public int hashCode() {
            return this.name.hashCode();
        }
    }
    
    /**
     * Serializable so categories can travel with stored data; the implementations here resolve to
     * the held instance when read back.
     */
    public interface  IDeployFileCategory extends Serializable{
        String getName();
        String getDisplayName();
        boolean accept(File file);
    }
}
