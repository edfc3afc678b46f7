// Stand-in host part (not a NeoForge or Mixin class): applies a mixin config's @Accessor mixins with ASM, as the Mixin runtime would.
package net.neoforged.fml.loading;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.invoke.MethodHandles;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

public final class AccessorMixins {
    private static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;";
    private static final String ACCESSOR = "Lorg/spongepowered/asm/mixin/gen/Accessor;";

    private AccessorMixins() {
    }

    private record Accessor(String mixin, String method, String descriptor, String field) {
    }

    // Reads the mixin config (a classpath resource), then rewrites and defines each target class.
    public static void apply(ClassLoader loader, String configResource) {
        if (!(JsonParser.parseString(readText(loader, configResource)) instanceof JsonObject config)) {
            throw new IllegalStateException(configResource + " is not a JSON object");
        }
        for (String side : List.of("client", "server")) {
            if (config.get(side) instanceof JsonArray list && !list.isEmpty()) {
                throw new IllegalStateException(configResource + ": '" + side + "' mixins are not supported by the stand-in");
            }
        }
        String mixinPackage = config.get("package").getAsString();
        Map<String, List<Accessor>> byTarget = new LinkedHashMap<>();
        if (config.get("mixins") instanceof JsonArray mixins) {
            for (JsonElement name : mixins) {
                String mixinClass = (mixinPackage + "." + name.getAsString()).replace('.', '/');
                readMixin(loader, mixinClass, byTarget);
            }
        }
        byTarget.forEach((target, accessors) -> define(loader, target, accessors));
    }

    private static void readMixin(ClassLoader loader, String mixinClass, Map<String, List<Accessor>> byTarget) {
        List<String> targets = new ArrayList<>();
        List<Accessor> accessors = new ArrayList<>();
        boolean[] isInterface = new boolean[1];
        new ClassReader(readBytes(loader, mixinClass + ".class")).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                isInterface[0] = (access & Opcodes.ACC_INTERFACE) != 0;
            }

            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (!MIXIN.equals(descriptor)) {
                    return null;
                }
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public AnnotationVisitor visitArray(String name) {
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visit(String ignored, Object value) {
                                if (value instanceof Type type) {
                                    targets.add(type.getInternalName());
                                } else if (value instanceof String target) {
                                    targets.add(target.replace('.', '/'));
                                }
                            }
                        };
                    }
                };
            }

            @Override
            public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
                if ((access & Opcodes.ACC_ABSTRACT) == 0) {
                    return null;
                }
                return new MethodVisitor(Opcodes.ASM9) {
                    private String field;

                    @Override
                    public AnnotationVisitor visitAnnotation(String annotation, boolean visible) {
                        if (!ACCESSOR.equals(annotation)) {
                            return null;
                        }
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visit(String key, Object value) {
                                if ("value".equals(key)) {
                                    field = (String) value;
                                }
                            }
                        };
                    }

                    @Override
                    public void visitEnd() {
                        if (field == null) {
                            throw new IllegalStateException(mixinClass + "." + name + ": only @Accessor(\"field\") methods are supported by the stand-in");
                        }
                        accessors.add(new Accessor(mixinClass, name, descriptor, field));
                    }
                };
            }
        }, ClassReader.SKIP_CODE);
        if (!isInterface[0] || targets.isEmpty()) {
            throw new IllegalStateException(mixinClass + ": only @Mixin accessor interfaces are supported by the stand-in");
        }
        for (String target : targets) {
            byTarget.computeIfAbsent(target, t -> new ArrayList<>()).addAll(accessors);
        }
    }

    private static void define(ClassLoader loader, String target, List<Accessor> accessors) {
        byte[] original = readBytes(loader, target + ".class");
        Map<String, String> fieldDescriptors = new HashMap<>();
        List<String> nestedClasses = new ArrayList<>();
        ClassReader reader = new ClassReader(original);
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public FieldVisitor visitField(int access, String name, String descriptor, String signature, Object value) {
                if ((access & Opcodes.ACC_STATIC) == 0) {
                    fieldDescriptors.put(name, descriptor);
                }
                return null;
            }

            @Override
            public void visitInnerClass(String name, String outerName, String innerName, int access) {
                if (target.equals(outerName)) {
                    nestedClasses.add(name);
                }
            }
        }, ClassReader.SKIP_CODE);

        ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
        reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
            @Override
            public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                List<String> all = new ArrayList<>(Arrays.asList(interfaces));
                accessors.stream().map(Accessor::mixin).distinct().filter(m -> !all.contains(m)).forEach(all::add);
                super.visit(version, access, name, signature, superName, all.toArray(String[]::new));
            }

            @Override
            public void visitEnd() {
                for (Accessor accessor : accessors) {
                    writeGetter(this, target, accessor, fieldDescriptors.get(accessor.field()));
                }
                super.visitEnd();
            }
        }, 0);

        if (nestedClasses.isEmpty()) {
            throw new IllegalStateException("Cannot apply mixins to " + target + ": it has no nested class to define it next to");
        }
        try {
            Class<?> anchor = Class.forName(nestedClasses.getFirst().replace('/', '.'), false, loader);
            MethodHandles.privateLookupIn(anchor, MethodHandles.lookup()).defineClass(writer.toByteArray());
        } catch (LinkageError alreadyLoaded) {
            throw new IllegalStateException(target.replace('/', '.') + " was loaded before its mixins could be applied: "
                    + "apply them (ModLoader.load / ModLoader.applyMixins) before anything uses the class", alreadyLoaded);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not define the mixin target " + target, e);
        }
    }

    private static void writeGetter(ClassVisitor visitor, String target, Accessor accessor, String fieldDescriptor) {
        Type method = Type.getMethodType(accessor.descriptor());
        if (method.getArgumentTypes().length != 0 || method.getReturnType().getSort() == Type.VOID) {
            throw new IllegalStateException(accessor.mixin() + "." + accessor.method() + ": only getter accessors are supported by the stand-in");
        }
        if (fieldDescriptor == null) {
            throw new IllegalStateException(accessor.mixin() + "." + accessor.method() + ": no instance field '" + accessor.field() + "' in " + target);
        }
        MethodVisitor mv = visitor.visitMethod(Opcodes.ACC_PUBLIC, accessor.method(), accessor.descriptor(), null, null);
        mv.visitCode();
        mv.visitVarInsn(Opcodes.ALOAD, 0);
        mv.visitFieldInsn(Opcodes.GETFIELD, target, accessor.field(), fieldDescriptor);
        Type returnType = method.getReturnType();
        if (!returnType.getDescriptor().equals(fieldDescriptor) && returnType.getSort() >= Type.ARRAY) {
            mv.visitTypeInsn(Opcodes.CHECKCAST, returnType.getInternalName());
        }
        mv.visitInsn(returnType.getOpcode(Opcodes.IRETURN));
        mv.visitMaxs(0, 0);
        mv.visitEnd();
    }

    private static String readText(ClassLoader loader, String resource) {
        return new String(readBytes(loader, resource), StandardCharsets.UTF_8);
    }

    private static byte[] readBytes(ClassLoader loader, String resource) {
        try (InputStream in = loader.getResourceAsStream(resource)) {
            if (in == null) {
                throw new IllegalStateException("Missing classpath resource " + resource);
            }
            return in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
