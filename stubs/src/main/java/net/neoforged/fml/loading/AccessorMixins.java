// Stand-in host part (not a NeoForge or Mixin class): applies a mixin config's @Accessor mixins with ASM, as the Mixin runtime would.
package net.neoforged.fml.loading;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.invoke.MethodHandles;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

public final class AccessorMixins {
    private static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;";
    private static final String ACCESSOR = "Lorg/spongepowered/asm/mixin/gen/Accessor;";

    private AccessorMixins() {
    }

    private record Accessor(String method, String descriptor, String field) {
    }

    // Reads the mixin config (a classpath resource) and applies each mixin it lists.
    public static void apply(ClassLoader loader, String configResource) {
        JsonObject config = JsonParser.parseString(new String(read(loader, configResource), StandardCharsets.UTF_8)).getAsJsonObject();
        String mixinPackage = config.get("package").getAsString();
        // Only the mixins array is read here, where Mixin also applies the client and server
        // arrays on their sides.
        for (JsonElement name : config.getAsJsonArray("mixins")) {
            applyMixin(loader, (mixinPackage + "." + name.getAsString()).replace('.', '/'));
        }
    }

    // Reads the mixin interface's @Mixin targets and @Accessor methods, then defines each target implementing it.
    private static void applyMixin(ClassLoader loader, String mixin) {
        List<String> targets = new ArrayList<>();
        List<Accessor> accessors = new ArrayList<>();
        new ClassReader(read(loader, mixin + ".class")).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                return !MIXIN.equals(descriptor) ? null : new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public AnnotationVisitor visitArray(String name) {
                        return this;
                    }

                    @Override
                    public void visit(String name, Object value) {
                        // Only class literals count as targets here, where Mixin also takes
                        // targets named as strings.
                        if (value instanceof Type target) {
                            targets.add(target.getInternalName());
                        }
                    }
                };
            }

            @Override
            public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
                return new MethodVisitor(Opcodes.ASM9) {
                    @Override
                    public AnnotationVisitor visitAnnotation(String annotation, boolean visible) {
                        return !ACCESSOR.equals(annotation) ? null : new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visit(String key, Object value) {
                                // Only an explicit field name is recorded here, where Mixin also
                                // infers the field from a getX or isX method name when value is
                                // absent.
                                if (key.equals("value")) {
                                    accessors.add(new Accessor(name, descriptor, (String) value));
                                }
                            }
                        };
                    }
                };
            }
        }, ClassReader.SKIP_CODE);
        for (String target : targets) {
            define(loader, target, mixin, accessors);
        }
    }

    // Defines the target with the mixin interface and a getter per accessor, before anything loads the original.
    private static void define(ClassLoader loader, String target, String mixin, List<Accessor> accessors) {
        ClassReader reader = new ClassReader(read(loader, target + ".class"));
        ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
        List<String> nested = new ArrayList<>();
        reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
            @Override
            public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                List<String> all = new ArrayList<>(List.of(interfaces));
                all.add(mixin);
                super.visit(version, access, name, signature, superName, all.toArray(String[]::new));
            }

            @Override
            public void visitInnerClass(String name, String outerName, String innerName, int access) {
                if (target.equals(outerName)) {
                    nested.add(name);
                }
                super.visitInnerClass(name, outerName, innerName, access);
            }

            @Override
            public void visitEnd() {
                for (Accessor accessor : accessors) {
                    Type type = Type.getReturnType(accessor.descriptor());
                    // Each accessor becomes an instance getter here, where Mixin also makes
                    // setters for one-argument methods and static accessors for static fields.
                    MethodVisitor mv = super.visitMethod(Opcodes.ACC_PUBLIC, accessor.method(), accessor.descriptor(), null, null);
                    mv.visitCode();
                    mv.visitVarInsn(Opcodes.ALOAD, 0);
                    mv.visitFieldInsn(Opcodes.GETFIELD, target, accessor.field(), type.getDescriptor());
                    mv.visitInsn(type.getOpcode(Opcodes.IRETURN));
                    mv.visitMaxs(0, 0);
                    mv.visitEnd();
                }
                super.visitEnd();
            }
        }, 0);
        // A class is defined through a lookup in its own package: a nested class of the target gives one without loading it.
        try {
            Class<?> anchor = Class.forName(nested.getFirst().replace('/', '.'), false, loader);
            MethodHandles.privateLookupIn(anchor, MethodHandles.lookup()).defineClass(writer.toByteArray());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not define the mixin target " + target, e);
        }
    }

    private static byte[] read(ClassLoader loader, String resource) {
        try (InputStream in = loader.getResourceAsStream(resource)) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
